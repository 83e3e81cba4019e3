/*
 * Adapts KeyModule.provide into a Factory<Boolean>, so get() always returns true for
 * PermanentVehiclesListViewModel's key entry. create() never builds a new factory and instead
 * returns the single instance held by the nested InstanceHolder class.
 */
package pw.otk.lk2.feature.cars;

import dagger.internal.Factory;

public final class PermanentVehiclesListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PermanentVehiclesListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PermanentVehiclesListViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final PermanentVehiclesListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PermanentVehiclesListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
