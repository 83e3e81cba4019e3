/*
 * Builds PassTransferViewModel objects for dependency injection. Each get() call takes a
 * StaffRepository from the stored provider and passes it to newInstance, which calls the
 * constructor.
 */
package pw.otk.lk2.feature.passrequest;

import dagger.internal.Factory;

import javax.inject.Provider;

import pw.otk.lk2.data.staff.StaffRepository;

public final class PassTransferViewModel_Factory implements Factory<PassTransferViewModel> {
  private final Provider<StaffRepository> repoProvider;

  public PassTransferViewModel_Factory(Provider<StaffRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public PassTransferViewModel get() {
    return newInstance(repoProvider.get());
  }

  public static PassTransferViewModel_Factory create(Provider<StaffRepository> repoProvider) {
    // Only wraps the provider, so the repository is first requested when get() runs.
    return new PassTransferViewModel_Factory(repoProvider);
  }

  public static PassTransferViewModel newInstance(StaffRepository repo) {
    return new PassTransferViewModel(repo);
  }
}
