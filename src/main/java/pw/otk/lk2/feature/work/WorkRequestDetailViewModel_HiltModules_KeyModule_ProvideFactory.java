/*
 * Dagger factory for KeyModule's marker binding. get() boxes the constant true that provide()
 * fetches from KeyModule, and create() hands out one shared instance kept in InstanceHolder.
 */
package pw.otk.lk2.feature.work;

import dagger.internal.Factory;

public final class WorkRequestDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WorkRequestDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WorkRequestDetailViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The JVM initializes this once, on first access to InstanceHolder, so every create() returns
     * the same object.
     */
    private static final WorkRequestDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WorkRequestDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
