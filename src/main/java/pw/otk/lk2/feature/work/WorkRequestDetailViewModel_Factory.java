/*
 * Builds WorkRequestDetailViewModel objects for Dagger. The factory holds a provider of
 * WorkRequestRepository, and each get() takes a repository from it and passes it to newInstance,
 * which invokes the constructor.
 */
package pw.otk.lk2.feature.work;

import dagger.internal.Factory;

import javax.inject.Provider;

import pw.otk.lk2.data.work.WorkRequestRepository;

public final class WorkRequestDetailViewModel_Factory implements Factory<WorkRequestDetailViewModel> {
  private final Provider<WorkRequestRepository> repoProvider;

  public WorkRequestDetailViewModel_Factory(Provider<WorkRequestRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public WorkRequestDetailViewModel get() {
    // The provider is read on every call, and newInstance always uses new, so each get() returns a
    // distinct view model.
    return newInstance(repoProvider.get());
  }

  public static WorkRequestDetailViewModel_Factory create(
      Provider<WorkRequestRepository> repoProvider) {
    return new WorkRequestDetailViewModel_Factory(repoProvider);
  }

  public static WorkRequestDetailViewModel newInstance(WorkRequestRepository repo) {
    return new WorkRequestDetailViewModel(repo);
  }
}
