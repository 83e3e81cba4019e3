/*
 * Supplies VisitorRepository instances to Dagger from an ApiClient provider and an AuthRepository
 * provider. Nothing is resolved until get runs; each call then fetches both dependencies and
 * builds a new repository through newInstance. Callers that already hold both objects can also use
 * newInstance directly.
 */
package pw.otk.lk2.data.visitor;

import dagger.internal.Factory;

import javax.inject.Provider;

import pw.otk.lk2.data.api.ApiClient;
import pw.otk.lk2.data.auth.AuthRepository;

public final class VisitorRepository_Factory implements Factory<VisitorRepository> {

	private final Provider<ApiClient> clientProvider;
	private final Provider<AuthRepository> authProvider;

	public VisitorRepository_Factory(Provider<ApiClient> clientProvider,
			Provider<AuthRepository> authProvider) {
		this.clientProvider = clientProvider;
		this.authProvider = authProvider;
	}

	@Override
	public VisitorRepository get() {
		return newInstance(clientProvider.get(), authProvider.get());
	}

	public static VisitorRepository_Factory create(Provider<ApiClient> clientProvider,
			Provider<AuthRepository> authProvider) {
		return new VisitorRepository_Factory(clientProvider, authProvider);
	}

	public static VisitorRepository newInstance(ApiClient client, AuthRepository auth) {
		return new VisitorRepository(client, auth);
	}
}
