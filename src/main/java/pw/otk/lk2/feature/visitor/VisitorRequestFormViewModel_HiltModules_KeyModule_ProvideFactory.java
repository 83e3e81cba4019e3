/*
 * Dagger factory for KeyModule's marker binding. get() boxes the constant true that provide()
 * obtains from KeyModule, and create() returns one shared instance held in InstanceHolder.
 */
package pw.otk.lk2.feature.visitor;

import dagger.internal.Factory;

public final class VisitorRequestFormViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static VisitorRequestFormViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return VisitorRequestFormViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The JVM initializes this field once, on first access to InstanceHolder, so every create()
     * call returns the same object.
     */
    private static final VisitorRequestFormViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VisitorRequestFormViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
