/*
 * Supplies the key-set flag from PassRequestFormViewModel_HiltModules.KeyModule.provide() through
 * a single factory object that create() returns on every call.
 */
package pw.otk.lk2.feature.passrequest;

import dagger.internal.Factory;

public final class PassRequestFormViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PassRequestFormViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PassRequestFormViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder on the first create() call, so the instance is built once, on
   * demand.
   */
  private static final class InstanceHolder {
    private static final PassRequestFormViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PassRequestFormViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
