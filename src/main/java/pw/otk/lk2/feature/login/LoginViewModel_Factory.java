/*
 * Builds LoginViewModel objects for dependency injection. Each get() call takes an AuthRepository
 * and an ApiClient from the stored providers and passes them to newInstance, which calls the
 * constructor. The static newInstance also lets callers build the view model from objects they
 * already hold.
 */
package pw.otk.lk2.feature.login;

import dagger.internal.Factory;

import javax.inject.Provider;

import pw.otk.lk2.data.api.ApiClient;
import pw.otk.lk2.data.auth.AuthRepository;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  private final Provider<AuthRepository> authProvider;

  private final Provider<ApiClient> clientProvider;

  public LoginViewModel_Factory(Provider<AuthRepository> authProvider,
      Provider<ApiClient> clientProvider) {
    this.authProvider = authProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public LoginViewModel get() {
    // The argument order must match the LoginViewModel constructor: the auth repository first,
    // then the API client.
    return newInstance(authProvider.get(), clientProvider.get());
  }

  public static LoginViewModel_Factory create(Provider<AuthRepository> authProvider,
      Provider<ApiClient> clientProvider) {
    return new LoginViewModel_Factory(authProvider, clientProvider);
  }

  public static LoginViewModel newInstance(AuthRepository auth, ApiClient client) {
    return new LoginViewModel(auth, client);
  }
}
