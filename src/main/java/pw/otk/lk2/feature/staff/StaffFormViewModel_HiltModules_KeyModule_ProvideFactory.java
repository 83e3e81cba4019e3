package pw.otk.lk2.feature.staff;

import dagger.internal.Factory;

public final class StaffFormViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  /**
   * Boxes the constant true from KeyModule; the factory keeps no state, so one shared instance
   * serves all callers.
   */
  @Override
  public Boolean get() {
    return provide();
  }

  public static StaffFormViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return StaffFormViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final StaffFormViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StaffFormViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
