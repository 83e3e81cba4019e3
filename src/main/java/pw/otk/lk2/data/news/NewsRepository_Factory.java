/*
 * Supplies NewsRepository instances to Dagger from an ApiClient provider and an AuthRepository
 * provider. get resolves both and delegates to newInstance. That keeps the constructor call in one
 * static method, shared by get and by callers that already hold the dependencies.
 */
package pw.otk.lk2.data.news;

import dagger.internal.Factory;

import javax.inject.Provider;

import pw.otk.lk2.data.api.ApiClient;
import pw.otk.lk2.data.auth.AuthRepository;

public final class NewsRepository_Factory implements Factory<NewsRepository> {

	private final Provider<ApiClient> clientProvider;
	private final Provider<AuthRepository> authProvider;

	public NewsRepository_Factory(Provider<ApiClient> clientProvider, Provider<AuthRepository> authProvider) {
		this.clientProvider = clientProvider;
		this.authProvider = authProvider;
	}

	@Override
	public NewsRepository get() {
		return newInstance(clientProvider.get(), authProvider.get());
	}

	public static NewsRepository_Factory create(Provider<ApiClient> clientProvider,
			Provider<AuthRepository> authProvider) {
		return new NewsRepository_Factory(clientProvider, authProvider);
	}

	public static NewsRepository newInstance(ApiClient client, AuthRepository auth) {
		return new NewsRepository(client, auth);
	}
}
