/*
 * Wraps KeyModule.provide in a Factory<Boolean>, so get() always yields true for
 * WrongRoleViewModel's key entry. create() returns one shared instance, kept in a nested holder
 * class that is built on first use.
 */
package pw.otk.lk2.feature.auth;

import dagger.internal.Factory;

public final class WrongRoleViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WrongRoleViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WrongRoleViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final WrongRoleViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WrongRoleViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
