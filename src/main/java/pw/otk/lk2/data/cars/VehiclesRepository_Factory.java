/*
 * Supplies VehiclesRepository instances to Dagger from an ApiClient provider and an AuthRepository
 * provider. Each get call asks both providers for a value and builds a new repository. Whether
 * those two dependencies are shared between repositories depends on how the providers are bound,
 * not on this class.
 */
package pw.otk.lk2.data.cars;

import dagger.internal.Factory;

import javax.inject.Provider;

import pw.otk.lk2.data.api.ApiClient;
import pw.otk.lk2.data.auth.AuthRepository;

public final class VehiclesRepository_Factory implements Factory<VehiclesRepository> {

	private final Provider<ApiClient> clientProvider;
	private final Provider<AuthRepository> authProvider;

	public VehiclesRepository_Factory(Provider<ApiClient> clientProvider,
			Provider<AuthRepository> authProvider) {
		this.clientProvider = clientProvider;
		this.authProvider = authProvider;
	}

	@Override
	public VehiclesRepository get() {
		return newInstance(clientProvider.get(), authProvider.get());
	}

	public static VehiclesRepository_Factory create(Provider<ApiClient> clientProvider,
			Provider<AuthRepository> authProvider) {
		return new VehiclesRepository_Factory(clientProvider, authProvider);
	}

	public static VehiclesRepository newInstance(ApiClient client, AuthRepository auth) {
		return new VehiclesRepository(client, auth);
	}
}
