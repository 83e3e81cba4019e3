package pw.otk.lk2.feature.root;

import dagger.internal.Factory;

import javax.inject.Provider;

import pw.otk.lk2.data.auth.AuthRepository;

public final class RootViewModel_Factory implements Factory<RootViewModel> {
  private final Provider<AuthRepository> authProvider;

  public RootViewModel_Factory(Provider<AuthRepository> authProvider) {
    this.authProvider = authProvider;
  }

  @Override
  public RootViewModel get() {
    return newInstance(authProvider.get());
  }

  public static RootViewModel_Factory create(Provider<AuthRepository> authProvider) {
    return new RootViewModel_Factory(authProvider);
  }

  /**
   * Static entry point so the view model can be built directly from a repository without going
   * through a provider.
   */
  public static RootViewModel newInstance(AuthRepository auth) {
    return new RootViewModel(auth);
  }
}
