/*
 * Builds VehicleFormViewModel instances for Dagger from a VehiclesRepository provider and an
 * AuthRepository provider. get() draws one value from each provider per call and hands them to
 * newInstance, which constructs a fresh view model. create() simply wraps the providers in a new
 * factory.
 */
package pw.otk.lk2.feature.cars.vehicleform;

import dagger.internal.Factory;

import javax.inject.Provider;

import pw.otk.lk2.data.auth.AuthRepository;
import pw.otk.lk2.data.cars.VehiclesRepository;

public final class VehicleFormViewModel_Factory implements Factory<VehicleFormViewModel> {
  private final Provider<VehiclesRepository> repoProvider;

  private final Provider<AuthRepository> authProvider;

  public VehicleFormViewModel_Factory(Provider<VehiclesRepository> repoProvider,
      Provider<AuthRepository> authProvider) {
    this.repoProvider = repoProvider;
    this.authProvider = authProvider;
  }

  @Override
  public VehicleFormViewModel get() {
    // The arguments follow the constructor's order, repository first and then auth.
    return newInstance(repoProvider.get(), authProvider.get());
  }

  public static VehicleFormViewModel_Factory create(Provider<VehiclesRepository> repoProvider,
      Provider<AuthRepository> authProvider) {
    return new VehicleFormViewModel_Factory(repoProvider, authProvider);
  }

  /**
   * This path skips the providers when both dependencies are already at hand.
   */
  public static VehicleFormViewModel newInstance(VehiclesRepository repo, AuthRepository auth) {
    return new VehicleFormViewModel(repo, auth);
  }
}
