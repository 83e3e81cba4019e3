/*
 * Exposes KeyModule.provide as a Dagger Factory of Boolean. create() returns one shared instance,
 * which is built only when InstanceHolder is first touched. get() and the static provide() both
 * forward to the module method, which returns true.
 */
package pw.otk.lk2.feature.cars.details;

import dagger.internal.Factory;

public final class CarDetailsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CarDetailsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CarDetailsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final CarDetailsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CarDetailsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
