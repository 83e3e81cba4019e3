/*
 * Supplies the key-set flag from KeysViewModel_HiltModules.KeyModule.provide() through a single
 * factory object that create() always returns.
 */
package pw.otk.lk2.feature.keys;

import dagger.internal.Factory;

public final class KeysViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static KeysViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return KeysViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialized on the first read in create(), which builds the one instance
   * lazily.
   */
  private static final class InstanceHolder {
    private static final KeysViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new KeysViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
