/*
 * Supplies EntryRequestRepository instances to Dagger by pairing an ApiClient provider with an
 * AuthRepository provider. The providers are stored at construction and only queried inside get.
 * Dependencies are therefore resolved lazily, once per get call, and passed through newInstance to
 * the constructor.
 */
package pw.otk.lk2.data.cars;

import dagger.internal.Factory;

import javax.inject.Provider;

import pw.otk.lk2.data.api.ApiClient;
import pw.otk.lk2.data.auth.AuthRepository;

public final class EntryRequestRepository_Factory implements Factory<EntryRequestRepository> {

	private final Provider<ApiClient> clientProvider;
	private final Provider<AuthRepository> authProvider;

	public EntryRequestRepository_Factory(Provider<ApiClient> clientProvider,
			Provider<AuthRepository> authProvider) {
		this.clientProvider = clientProvider;
		this.authProvider = authProvider;
	}

	@Override
	public EntryRequestRepository get() {
		return newInstance(clientProvider.get(), authProvider.get());
	}

	public static EntryRequestRepository_Factory create(Provider<ApiClient> clientProvider,
			Provider<AuthRepository> authProvider) {
		return new EntryRequestRepository_Factory(clientProvider, authProvider);
	}

	/**
	 * Callers that already hold both dependencies can use this directly, without providers.
	 */
	public static EntryRequestRepository newInstance(ApiClient client, AuthRepository auth) {
		return new EntryRequestRepository(client, auth);
	}
}
