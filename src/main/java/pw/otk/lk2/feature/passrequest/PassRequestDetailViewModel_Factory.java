/*
 * Builds PassRequestDetailViewModel objects for dependency injection. Each get() call obtains a
 * PassRequestRepository from the stored provider and passes it to newInstance, which calls the
 * view model's constructor.
 */
package pw.otk.lk2.feature.passrequest;

import dagger.internal.Factory;

import javax.inject.Provider;

import pw.otk.lk2.data.staff.PassRequestRepository;

public final class PassRequestDetailViewModel_Factory implements Factory<PassRequestDetailViewModel> {
  private final Provider<PassRequestRepository> repoProvider;

  public PassRequestDetailViewModel_Factory(Provider<PassRequestRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public PassRequestDetailViewModel get() {
    return newInstance(repoProvider.get());
  }

  public static PassRequestDetailViewModel_Factory create(
      Provider<PassRequestRepository> repoProvider) {
    // Construction only stores the provider, so the repository is first requested when get() runs.
    return new PassRequestDetailViewModel_Factory(repoProvider);
  }

  public static PassRequestDetailViewModel newInstance(PassRequestRepository repo) {
    return new PassRequestDetailViewModel(repo);
  }
}
