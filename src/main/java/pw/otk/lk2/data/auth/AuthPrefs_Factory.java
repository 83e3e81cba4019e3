/*
 * Builds AuthPrefs objects for Dagger's object graph. create wraps a Context provider, and each
 * get call fetches a Context and passes it to newInstance, so every call returns a new AuthPrefs.
 */
package pw.otk.lk2.data.auth;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthPrefs_Factory implements Factory<AuthPrefs> {

	private final Provider<Context> contextProvider;

	public AuthPrefs_Factory(Provider<Context> contextProvider) {
		this.contextProvider = contextProvider;
	}

	@Override
	public AuthPrefs get() {
		return newInstance(contextProvider.get());
	}

	public static AuthPrefs_Factory create(Provider<Context> contextProvider) {
		return new AuthPrefs_Factory(contextProvider);
	}

	public static AuthPrefs newInstance(Context context) {
		return new AuthPrefs(context);
	}
}
