package pw.otk.lk2.feature.profile;

import dagger.internal.Factory;

import javax.inject.Provider;

import pw.otk.lk2.data.auth.AuthRepository;

public final class ProfileCompleteViewModel_Factory implements Factory<ProfileCompleteViewModel> {
  private final Provider<AuthRepository> authProvider;

  public ProfileCompleteViewModel_Factory(Provider<AuthRepository> authProvider) {
    this.authProvider = authProvider;
  }

  /**
   * Each call builds a new view model, asking the provider for the repository at that moment
   * rather than once at construction.
   */
  @Override
  public ProfileCompleteViewModel get() {
    return newInstance(authProvider.get());
  }

  public static ProfileCompleteViewModel_Factory create(Provider<AuthRepository> authProvider) {
    return new ProfileCompleteViewModel_Factory(authProvider);
  }

  public static ProfileCompleteViewModel newInstance(AuthRepository auth) {
    return new ProfileCompleteViewModel(auth);
  }
}
