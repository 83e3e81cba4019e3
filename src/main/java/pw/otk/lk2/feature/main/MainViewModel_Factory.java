/*
 * Builds MainViewModel objects for dependency injection. Each get() call fetches an AuthRepository
 * from the stored provider and hands it to newInstance, which calls the constructor.
 */
package pw.otk.lk2.feature.main;

import dagger.internal.Factory;

import javax.inject.Provider;

import pw.otk.lk2.data.auth.AuthRepository;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<AuthRepository> authProvider;

  public MainViewModel_Factory(Provider<AuthRepository> authProvider) {
    this.authProvider = authProvider;
  }

  @Override
  public MainViewModel get() {
    return newInstance(authProvider.get());
  }

  public static MainViewModel_Factory create(Provider<AuthRepository> authProvider) {
    // Only wraps the provider, so nothing is fetched until get() is called.
    return new MainViewModel_Factory(authProvider);
  }

  public static MainViewModel newInstance(AuthRepository auth) {
    return new MainViewModel(auth);
  }
}
