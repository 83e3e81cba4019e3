/*
 * Builds TenantSwitcherViewModel objects for dependency injection. On each get() call it asks the
 * stored provider for an AuthRepository and passes it to newInstance, which calls the view model's
 * constructor, so each call returns a new view model.
 */
package pw.otk.lk2.feature.home.sheets;

import dagger.internal.Factory;

import javax.inject.Provider;

import pw.otk.lk2.data.auth.AuthRepository;

public final class TenantSwitcherViewModel_Factory implements Factory<TenantSwitcherViewModel> {
  private final Provider<AuthRepository> authProvider;

  public TenantSwitcherViewModel_Factory(Provider<AuthRepository> authProvider) {
    this.authProvider = authProvider;
  }

  @Override
  public TenantSwitcherViewModel get() {
    return newInstance(authProvider.get());
  }

  public static TenantSwitcherViewModel_Factory create(Provider<AuthRepository> authProvider) {
    return new TenantSwitcherViewModel_Factory(authProvider);
  }

  public static TenantSwitcherViewModel newInstance(AuthRepository auth) {
    return new TenantSwitcherViewModel(auth);
  }
}
