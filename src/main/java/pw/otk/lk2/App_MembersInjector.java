package pw.otk.lk2;

import dagger.MembersInjector;

import javax.inject.Provider;

import pw.otk.lk2.data.auth.AuthPrefs;
import pw.otk.lk2.data.auth.AuthRepository;

/**
 * Sets App's prefs and auth fields from providers supplied at construction.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class App_MembersInjector implements MembersInjector<App> {
  private final Provider<AuthPrefs> prefsProvider;

  private final Provider<AuthRepository> authProvider;

  public App_MembersInjector(Provider<AuthPrefs> prefsProvider,
      Provider<AuthRepository> authProvider) {
    this.prefsProvider = prefsProvider;
    this.authProvider = authProvider;
  }

  public static MembersInjector<App> create(Provider<AuthPrefs> prefsProvider,
      Provider<AuthRepository> authProvider) {
    return new App_MembersInjector(prefsProvider, authProvider);
  }

  @Override
  public void injectMembers(App instance) {
    // Each provider is read once per call. prefs is set before auth, so if authProvider.get()
    // throws, prefs has already been assigned.
    injectPrefs(instance, prefsProvider.get());
    injectAuth(instance, authProvider.get());
  }

  // The static setter can be called with an already obtained value, without creating this class.
  public static void injectPrefs(App instance, AuthPrefs prefs) {
    instance.prefs = prefs;
  }

  public static void injectAuth(App instance, AuthRepository auth) {
    instance.auth = auth;
  }
}
