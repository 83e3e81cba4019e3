/*
 * Supplies WorkRequestRepository instances to Dagger by pairing an ApiClient provider with an
 * AuthRepository provider. get resolves both on each call and passes them to newInstance, the
 * single place the constructor is invoked. create is the static way to build the factory and
 * matches calling the public constructor.
 */
package pw.otk.lk2.data.work;

import dagger.internal.Factory;

import javax.inject.Provider;

import pw.otk.lk2.data.api.ApiClient;
import pw.otk.lk2.data.auth.AuthRepository;

public final class WorkRequestRepository_Factory implements Factory<WorkRequestRepository> {

	private final Provider<ApiClient> clientProvider;
	private final Provider<AuthRepository> authProvider;

	public WorkRequestRepository_Factory(Provider<ApiClient> clientProvider,
			Provider<AuthRepository> authProvider) {
		this.clientProvider = clientProvider;
		this.authProvider = authProvider;
	}

	@Override
	public WorkRequestRepository get() {
		return newInstance(clientProvider.get(), authProvider.get());
	}

	public static WorkRequestRepository_Factory create(Provider<ApiClient> clientProvider,
			Provider<AuthRepository> authProvider) {
		return new WorkRequestRepository_Factory(clientProvider, authProvider);
	}

	public static WorkRequestRepository newInstance(ApiClient client, AuthRepository auth) {
		return new WorkRequestRepository(client, auth);
	}
}
