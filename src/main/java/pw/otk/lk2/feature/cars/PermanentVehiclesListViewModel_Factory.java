/*
 * Creates PermanentVehiclesListViewModel instances from a VehiclesRepository and an
 * AuthRepository. The constructor stores both providers, and each get() call pulls fresh values
 * from them. newInstance then passes those values straight to the view model's constructor.
 */
package pw.otk.lk2.feature.cars;

import dagger.internal.Factory;

import javax.inject.Provider;

import pw.otk.lk2.data.auth.AuthRepository;
import pw.otk.lk2.data.cars.VehiclesRepository;

public final class PermanentVehiclesListViewModel_Factory implements Factory<PermanentVehiclesListViewModel> {
  private final Provider<VehiclesRepository> repoProvider;

  private final Provider<AuthRepository> authProvider;

  public PermanentVehiclesListViewModel_Factory(Provider<VehiclesRepository> repoProvider,
      Provider<AuthRepository> authProvider) {
    this.repoProvider = repoProvider;
    this.authProvider = authProvider;
  }

  @Override
  public PermanentVehiclesListViewModel get() {
    // The vehicles repository comes first and auth second, which is the order newInstance and the
    // constructor take.
    return newInstance(repoProvider.get(), authProvider.get());
  }

  public static PermanentVehiclesListViewModel_Factory create(
      Provider<VehiclesRepository> repoProvider, Provider<AuthRepository> authProvider) {
    return new PermanentVehiclesListViewModel_Factory(repoProvider, authProvider);
  }

  /**
   * This static path builds the view model from dependencies the caller already holds, without any
   * provider.
   */
  public static PermanentVehiclesListViewModel newInstance(VehiclesRepository repo,
      AuthRepository auth) {
    return new PermanentVehiclesListViewModel(repo, auth);
  }
}
