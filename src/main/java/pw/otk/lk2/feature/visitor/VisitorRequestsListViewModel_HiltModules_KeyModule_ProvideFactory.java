/*
 * Dagger factory for KeyModule's marker binding. get() boxes the constant true that provide()
 * reads from KeyModule, and create() returns a single shared instance held in InstanceHolder.
 */
package pw.otk.lk2.feature.visitor;

import dagger.internal.Factory;

public final class VisitorRequestsListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static VisitorRequestsListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return VisitorRequestsListViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The JVM initializes this field once, when InstanceHolder is first accessed, so every
     * create() call gets the same factory.
     */
    private static final VisitorRequestsListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VisitorRequestsListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
