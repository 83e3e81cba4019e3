/*
 * Supplies DocumentRepository instances to Dagger by joining four providers: ApiClient,
 * OkHttpClient, an Android Context and AuthRepository. The constructor only stores the providers.
 * On every call, get resolves all four in that order and forwards them to newInstance, which calls
 * the repository constructor directly. create is the static way to build the factory from
 * providers.
 */
package pw.otk.lk2.data.docs;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import pw.otk.lk2.data.api.ApiClient;
import pw.otk.lk2.data.auth.AuthRepository;

public final class DocumentRepository_Factory implements Factory<DocumentRepository> {

	private final Provider<ApiClient> clientProvider;
	private final Provider<OkHttpClient> httpClientProvider;
	private final Provider<Context> contextProvider;
	private final Provider<AuthRepository> authProvider;

	public DocumentRepository_Factory(Provider<ApiClient> clientProvider,
			Provider<OkHttpClient> httpClientProvider, Provider<Context> contextProvider,
			Provider<AuthRepository> authProvider) {
		this.clientProvider = clientProvider;
		this.httpClientProvider = httpClientProvider;
		this.contextProvider = contextProvider;
		this.authProvider = authProvider;
	}

	@Override
	public DocumentRepository get() {
		// All four parameters have distinct types, so a swapped argument fails to compile instead
		// of routing the wrong dependency.
		return newInstance(clientProvider.get(), httpClientProvider.get(), contextProvider.get(),
				authProvider.get());
	}

	public static DocumentRepository_Factory create(Provider<ApiClient> clientProvider,
			Provider<OkHttpClient> httpClientProvider, Provider<Context> contextProvider,
			Provider<AuthRepository> authProvider) {
		return new DocumentRepository_Factory(clientProvider, httpClientProvider, contextProvider,
				authProvider);
	}

	public static DocumentRepository newInstance(ApiClient client, OkHttpClient httpClient,
			Context context, AuthRepository auth) {
		return new DocumentRepository(client, httpClient, context, auth);
	}
}
