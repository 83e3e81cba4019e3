/*
 * Supplies PassRequestRepository instances to Dagger from four providers: ApiClient, OkHttpClient,
 * an Android Context and AuthRepository. Construction only stores the providers. Each get call
 * resolves all four, left to right, and passes them to newInstance, the one place the repository
 * constructor is called, so every get produces a new repository.
 */
package pw.otk.lk2.data.staff;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import pw.otk.lk2.data.api.ApiClient;
import pw.otk.lk2.data.auth.AuthRepository;

public final class PassRequestRepository_Factory implements Factory<PassRequestRepository> {

	private final Provider<ApiClient> clientProvider;
	private final Provider<OkHttpClient> httpClientProvider;
	private final Provider<Context> contextProvider;
	private final Provider<AuthRepository> authProvider;

	public PassRequestRepository_Factory(Provider<ApiClient> clientProvider,
			Provider<OkHttpClient> httpClientProvider, Provider<Context> contextProvider,
			Provider<AuthRepository> authProvider) {
		this.clientProvider = clientProvider;
		this.httpClientProvider = httpClientProvider;
		this.contextProvider = contextProvider;
		this.authProvider = authProvider;
	}

	@Override
	public PassRequestRepository get() {
		return newInstance(clientProvider.get(), httpClientProvider.get(), contextProvider.get(),
				authProvider.get());
	}

	public static PassRequestRepository_Factory create(Provider<ApiClient> clientProvider,
			Provider<OkHttpClient> httpClientProvider, Provider<Context> contextProvider,
			Provider<AuthRepository> authProvider) {
		return new PassRequestRepository_Factory(clientProvider, httpClientProvider, contextProvider,
				authProvider);
	}

	public static PassRequestRepository newInstance(ApiClient client, OkHttpClient httpClient,
			Context context, AuthRepository auth) {
		// Each parameter has a distinct type, so reordering arguments here or in get fails to
		// compile rather than passing the wrong dependency.
		return new PassRequestRepository(client, httpClient, context, auth);
	}
}
