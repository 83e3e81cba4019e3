/*
 * Wraps KeyModule.provide as a Dagger Factory of Boolean. create() returns the one instance in
 * InstanceHolder, which is constructed lazily on first access. get() and the static provide() both
 * delegate to the module method, which returns true.
 */
package pw.otk.lk2.feature.cars.vehicleform;

import dagger.internal.Factory;

public final class VehicleFormViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static VehicleFormViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return VehicleFormViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final VehicleFormViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VehicleFormViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
