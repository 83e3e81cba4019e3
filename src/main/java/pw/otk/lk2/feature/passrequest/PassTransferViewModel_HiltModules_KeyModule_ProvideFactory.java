/*
 * Supplies the key-set flag from PassTransferViewModel_HiltModules.KeyModule.provide() through one
 * shared factory object that create() returns on each call.
 */
package pw.otk.lk2.feature.passrequest;

import dagger.internal.Factory;

public final class PassTransferViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PassTransferViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PassTransferViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder on the first create() call, so the instance is built once and
   * reused.
   */
  private static final class InstanceHolder {
    private static final PassTransferViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PassTransferViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
