/*
 * Builds PassRequestFormViewModel objects for dependency injection. Each get() call takes a
 * StaffRepository and an AuthRepository from the stored providers and passes them to newInstance,
 * which calls the constructor in that order.
 */
package pw.otk.lk2.feature.passrequest;

import dagger.internal.Factory;

import javax.inject.Provider;

import pw.otk.lk2.data.auth.AuthRepository;
import pw.otk.lk2.data.staff.StaffRepository;

public final class PassRequestFormViewModel_Factory implements Factory<PassRequestFormViewModel> {
  private final Provider<StaffRepository> staffRepoProvider;

  private final Provider<AuthRepository> authProvider;

  public PassRequestFormViewModel_Factory(Provider<StaffRepository> staffRepoProvider,
      Provider<AuthRepository> authProvider) {
    this.staffRepoProvider = staffRepoProvider;
    this.authProvider = authProvider;
  }

  @Override
  public PassRequestFormViewModel get() {
    // The staff repository goes first and the auth repository second, matching the newInstance
    // parameters. Swapping them would not compile, because the types differ.
    return newInstance(staffRepoProvider.get(), authProvider.get());
  }

  public static PassRequestFormViewModel_Factory create(Provider<StaffRepository> staffRepoProvider,
      Provider<AuthRepository> authProvider) {
    return new PassRequestFormViewModel_Factory(staffRepoProvider, authProvider);
  }

  public static PassRequestFormViewModel newInstance(StaffRepository staffRepo,
      AuthRepository auth) {
    return new PassRequestFormViewModel(staffRepo, auth);
  }
}
