package pw.otk.lk2.feature.staff;

import dagger.internal.Factory;

public final class StaffListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * Returns the same instance on every call, created on first use through the holder class.
   */
  public static StaffListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return StaffListViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final StaffListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StaffListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
