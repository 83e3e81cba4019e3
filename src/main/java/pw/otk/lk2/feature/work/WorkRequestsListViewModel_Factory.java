/*
 * Builds WorkRequestsListViewModel objects for Dagger from two providers: one for
 * WorkRequestRepository and one for AuthRepository. Each get() takes one value from each provider
 * and passes both to newInstance, which calls the constructor. create() only wraps the providers
 * in a new factory without resolving either.
 */
package pw.otk.lk2.feature.work;

import dagger.internal.Factory;

import javax.inject.Provider;

import pw.otk.lk2.data.auth.AuthRepository;
import pw.otk.lk2.data.work.WorkRequestRepository;

public final class WorkRequestsListViewModel_Factory implements Factory<WorkRequestsListViewModel> {
  private final Provider<WorkRequestRepository> repoProvider;

  private final Provider<AuthRepository> authProvider;

  public WorkRequestsListViewModel_Factory(Provider<WorkRequestRepository> repoProvider,
      Provider<AuthRepository> authProvider) {
    this.repoProvider = repoProvider;
    this.authProvider = authProvider;
  }

  @Override
  public WorkRequestsListViewModel get() {
    // The argument order matches the constructor: work request repository first, auth repository
    // second. Both providers are read on every call, so each get() produces a new view model.
    return newInstance(repoProvider.get(), authProvider.get());
  }

  public static WorkRequestsListViewModel_Factory create(
      Provider<WorkRequestRepository> repoProvider, Provider<AuthRepository> authProvider) {
    return new WorkRequestsListViewModel_Factory(repoProvider, authProvider);
  }

  public static WorkRequestsListViewModel newInstance(WorkRequestRepository repo,
      AuthRepository authRepository) {
    return new WorkRequestsListViewModel(repo, authRepository);
  }
}
