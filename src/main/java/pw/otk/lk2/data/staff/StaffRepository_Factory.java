/*
 * Supplies StaffRepository instances to Dagger from providers for ApiClient, OkHttpClient and
 * AuthRepository. The providers are kept unchanged from construction. Each get call asks all three
 * for a value and forwards them to newInstance, so a new repository is built per call. Any sharing
 * of the clients comes from how the providers are bound.
 */
package pw.otk.lk2.data.staff;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import pw.otk.lk2.data.api.ApiClient;
import pw.otk.lk2.data.auth.AuthRepository;

public final class StaffRepository_Factory implements Factory<StaffRepository> {

	private final Provider<ApiClient> clientProvider;
	private final Provider<OkHttpClient> httpClientProvider;
	private final Provider<AuthRepository> authProvider;

	public StaffRepository_Factory(Provider<ApiClient> clientProvider,
			Provider<OkHttpClient> httpClientProvider, Provider<AuthRepository> authProvider) {
		this.clientProvider = clientProvider;
		this.httpClientProvider = httpClientProvider;
		this.authProvider = authProvider;
	}

	@Override
	public StaffRepository get() {
		return newInstance(clientProvider.get(), httpClientProvider.get(), authProvider.get());
	}

	public static StaffRepository_Factory create(Provider<ApiClient> clientProvider,
			Provider<OkHttpClient> httpClientProvider, Provider<AuthRepository> authProvider) {
		return new StaffRepository_Factory(clientProvider, httpClientProvider, authProvider);
	}

	/**
	 * Unlike PassRequestRepository_Factory, this takes no Context, so the repository is built from
	 * network and auth dependencies alone.
	 */
	public static StaffRepository newInstance(ApiClient client, OkHttpClient httpClient, AuthRepository auth) {
		return new StaffRepository(client, httpClient, auth);
	}
}
