/*
 * Builds PassRequestsListViewModel objects for dependency injection. Each get() call asks the
 * stored provider for a PassRequestRepository and passes it to newInstance, which calls the view
 * model's constructor.
 */
package pw.otk.lk2.feature.passrequest;

import dagger.internal.Factory;

import javax.inject.Provider;

import pw.otk.lk2.data.staff.PassRequestRepository;

public final class PassRequestsListViewModel_Factory implements Factory<PassRequestsListViewModel> {
  private final Provider<PassRequestRepository> repoProvider;

  public PassRequestsListViewModel_Factory(Provider<PassRequestRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public PassRequestsListViewModel get() {
    return newInstance(repoProvider.get());
  }

  public static PassRequestsListViewModel_Factory create(
      Provider<PassRequestRepository> repoProvider) {
    // Only stores the provider, so no repository is requested until get() is called.
    return new PassRequestsListViewModel_Factory(repoProvider);
  }

  public static PassRequestsListViewModel newInstance(PassRequestRepository repo) {
    return new PassRequestsListViewModel(repo);
  }
}
