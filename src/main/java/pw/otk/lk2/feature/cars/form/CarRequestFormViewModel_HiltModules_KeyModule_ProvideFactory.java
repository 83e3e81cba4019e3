/*
 * Adapts KeyModule.provide into a Dagger Factory of Boolean. create() hands out a single instance
 * held by InstanceHolder, which the JVM initializes on first use. get() and the static provide()
 * both return the module's constant true.
 */
package pw.otk.lk2.feature.cars.form;

import dagger.internal.Factory;

public final class CarRequestFormViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CarRequestFormViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CarRequestFormViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final CarRequestFormViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CarRequestFormViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
