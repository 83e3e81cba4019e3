package pw.otk.lk2.feature.profile;

import dagger.internal.Factory;

public final class ProfileCompleteViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ProfileCompleteViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ProfileCompleteViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder class defers creating the single stateless instance until create() first runs; class
   * initialization makes this thread-safe.
   */
  private static final class InstanceHolder {
    private static final ProfileCompleteViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ProfileCompleteViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
