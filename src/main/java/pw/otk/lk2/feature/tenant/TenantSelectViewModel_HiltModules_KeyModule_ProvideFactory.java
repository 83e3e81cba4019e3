package pw.otk.lk2.feature.tenant;

import dagger.internal.Factory;

public final class TenantSelectViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TenantSelectViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TenantSelectViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Initialized on first access to INSTANCE, so the shared factory is created lazily and exactly
   * once per class loader.
   */
  private static final class InstanceHolder {
    private static final TenantSelectViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TenantSelectViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
