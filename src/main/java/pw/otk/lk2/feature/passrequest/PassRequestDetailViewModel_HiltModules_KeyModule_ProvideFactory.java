/*
 * Supplies the key-set flag from PassRequestDetailViewModel_HiltModules.KeyModule.provide() to the
 * injection graph through one shared factory object returned by create().
 */
package pw.otk.lk2.feature.passrequest;

import dagger.internal.Factory;

public final class PassRequestDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PassRequestDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PassRequestDetailViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * This holder is initialized when create() first reads it, so the single factory object is built
   * once and then reused.
   */
  private static final class InstanceHolder {
    private static final PassRequestDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PassRequestDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
