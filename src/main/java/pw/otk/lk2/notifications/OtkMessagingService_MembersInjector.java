/*
 * Fills the prefs and auth fields of an existing OtkMessagingService from two Dagger providers,
 * fetching a value from each provider on every injectMembers call.
 */
package pw.otk.lk2.notifications;

import dagger.MembersInjector;

import javax.inject.Provider;

import pw.otk.lk2.data.auth.AuthPrefs;
import pw.otk.lk2.data.auth.AuthRepository;

@SuppressWarnings({
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class OtkMessagingService_MembersInjector implements MembersInjector<OtkMessagingService> {
  private final Provider<AuthPrefs> prefsProvider;

  private final Provider<AuthRepository> authProvider;

  public OtkMessagingService_MembersInjector(Provider<AuthPrefs> prefsProvider,
      Provider<AuthRepository> authProvider) {
    this.prefsProvider = prefsProvider;
    this.authProvider = authProvider;
  }

  public static MembersInjector<OtkMessagingService> create(Provider<AuthPrefs> prefsProvider,
      Provider<AuthRepository> authProvider) {
    return new OtkMessagingService_MembersInjector(prefsProvider, authProvider);
  }

  @Override
  public void injectMembers(OtkMessagingService instance) {
    // Each field gets whatever its provider returns at that moment, so calling injectMembers again
    // overwrites both fields with newly fetched values.
    injectPrefs(instance, prefsProvider.get());
    injectAuth(instance, authProvider.get());
  }

  // The static helpers let callers assign an already obtained value without going through a
  // provider.
  public static void injectPrefs(OtkMessagingService instance, AuthPrefs prefs) {
    instance.prefs = prefs;
  }

  public static void injectAuth(OtkMessagingService instance, AuthRepository auth) {
    instance.auth = auth;
  }
}
