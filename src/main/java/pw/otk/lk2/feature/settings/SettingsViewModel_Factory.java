package pw.otk.lk2.feature.settings;

import dagger.internal.Factory;

import javax.inject.Provider;

import pw.otk.lk2.data.auth.AuthRepository;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<AuthRepository> authProvider;

  public SettingsViewModel_Factory(Provider<AuthRepository> authProvider) {
    this.authProvider = authProvider;
  }

  /**
   * Not cached: every get() yields a fresh SettingsViewModel built with whatever repository the
   * provider returns at that time.
   */
  @Override
  public SettingsViewModel get() {
    return newInstance(authProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<AuthRepository> authProvider) {
    return new SettingsViewModel_Factory(authProvider);
  }

  public static SettingsViewModel newInstance(AuthRepository auth) {
    return new SettingsViewModel(auth);
  }
}
