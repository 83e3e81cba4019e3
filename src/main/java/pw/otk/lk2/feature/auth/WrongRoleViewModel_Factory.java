/*
 * Creates WrongRoleViewModel instances. Each get() call fetches an AuthRepository from the stored
 * provider and passes it to the constructor through newInstance.
 */
package pw.otk.lk2.feature.auth;

import dagger.internal.Factory;

import javax.inject.Provider;

import pw.otk.lk2.data.auth.AuthRepository;

public final class WrongRoleViewModel_Factory implements Factory<WrongRoleViewModel> {
  private final Provider<AuthRepository> authProvider;

  public WrongRoleViewModel_Factory(Provider<AuthRepository> authProvider) {
    this.authProvider = authProvider;
  }

  @Override
  public WrongRoleViewModel get() {
    return newInstance(authProvider.get());
  }

  public static WrongRoleViewModel_Factory create(Provider<AuthRepository> authProvider) {
    return new WrongRoleViewModel_Factory(authProvider);
  }

  /**
   * Being static, this builds the view model from an AuthRepository the caller already holds,
   * without going through a provider.
   */
  public static WrongRoleViewModel newInstance(AuthRepository auth) {
    return new WrongRoleViewModel(auth);
  }
}
