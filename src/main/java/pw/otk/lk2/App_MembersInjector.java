/*
 * Used by the component that injects App: injectMembers takes one AuthRepository from the provider
 * per call and hands it to the static injectAuth.
 */
package pw.otk.lk2;

import dagger.MembersInjector;

import javax.inject.Provider;

import pw.otk.lk2.data.auth.AuthRepository;

/**
 * Sets App's auth field from a provider supplied at construction.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class App_MembersInjector implements MembersInjector<App> {
  private final Provider<AuthRepository> authProvider;

  public App_MembersInjector(Provider<AuthRepository> authProvider) {
    this.authProvider = authProvider;
  }

  public static MembersInjector<App> create(Provider<AuthRepository> authProvider) {
    return new App_MembersInjector(authProvider);
  }

  @Override
  public void injectMembers(App instance) {
    // Whether repeated calls share one repository depends on how the provider is scoped, not on
    // this class.
    injectAuth(instance, authProvider.get());
  }

  public static void injectAuth(App instance, AuthRepository auth) {
    instance.auth = auth;
  }
}
