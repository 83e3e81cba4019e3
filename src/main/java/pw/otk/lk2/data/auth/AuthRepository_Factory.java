/*
 * Builds AuthRepository objects for Dagger from providers for ApiClient and AuthPrefs. Each get
 * call resolves both and hands them to newInstance. Nothing is cached here, so every call yields a
 * fresh repository.
 */
package pw.otk.lk2.data.auth;

import dagger.internal.Factory;

import javax.inject.Provider;

import pw.otk.lk2.data.api.ApiClient;

public final class AuthRepository_Factory implements Factory<AuthRepository> {

	private final Provider<ApiClient> clientProvider;
	private final Provider<AuthPrefs> prefsProvider;

	public AuthRepository_Factory(Provider<ApiClient> clientProvider,
			Provider<AuthPrefs> prefsProvider) {
		this.clientProvider = clientProvider;
		this.prefsProvider = prefsProvider;
	}

	@Override
	public AuthRepository get() {
		// The client is fetched before the prefs, in the same order the repository constructor
		// takes them.
		return newInstance(clientProvider.get(), prefsProvider.get());
	}

	public static AuthRepository_Factory create(Provider<ApiClient> clientProvider,
			Provider<AuthPrefs> prefsProvider) {
		return new AuthRepository_Factory(clientProvider, prefsProvider);
	}

	public static AuthRepository newInstance(ApiClient client, AuthPrefs prefs) {
		return new AuthRepository(client, prefs);
	}
}
