/*
 * Supplies KeyRepository instances to Dagger from an ApiClient provider and an AuthRepository
 * provider. Both are resolved on each get call and passed to newInstance, so each call yields a
 * new repository.
 */
package pw.otk.lk2.data.keys;

import dagger.internal.Factory;

import javax.inject.Provider;

import pw.otk.lk2.data.api.ApiClient;
import pw.otk.lk2.data.auth.AuthRepository;

public final class KeyRepository_Factory implements Factory<KeyRepository> {

	private final Provider<ApiClient> clientProvider;
	private final Provider<AuthRepository> authProvider;

	public KeyRepository_Factory(Provider<ApiClient> clientProvider,
			Provider<AuthRepository> authProvider) {
		this.clientProvider = clientProvider;
		this.authProvider = authProvider;
	}

	@Override
	public KeyRepository get() {
		// This class keeps no instance between calls, so any reuse of one repository has to come
		// from outside it.
		return newInstance(clientProvider.get(), authProvider.get());
	}

	public static KeyRepository_Factory create(Provider<ApiClient> clientProvider,
			Provider<AuthRepository> authProvider) {
		return new KeyRepository_Factory(clientProvider, authProvider);
	}

	public static KeyRepository newInstance(ApiClient client, AuthRepository auth) {
		return new KeyRepository(client, auth);
	}
}
