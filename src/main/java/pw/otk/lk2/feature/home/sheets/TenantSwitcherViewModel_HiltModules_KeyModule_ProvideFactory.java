/*
 * Supplies the key-set flag from TenantSwitcherViewModel_HiltModules.KeyModule.provide() to the
 * injection graph, using one shared factory object that create() returns on every call.
 */
package pw.otk.lk2.feature.home.sheets;

import dagger.internal.Factory;

public final class TenantSwitcherViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TenantSwitcherViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TenantSwitcherViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder on the first create() call, so the single instance is built
   * once and then reused.
   */
  private static final class InstanceHolder {
    private static final TenantSwitcherViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TenantSwitcherViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
