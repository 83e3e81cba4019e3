/*
 * Builds the OkHttpClient binding from a PersistentCookieJar and an Android Context, and passes
 * them to NetworkModule.INSTANCE.provideOkHttp. Both are fetched from their providers only when
 * get() runs. The ApiClient factory also takes a PersistentCookieJar, so the cookie jar reaches
 * the API layer both through this client and directly.
 */
package pw.otk.lk2.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import pw.otk.lk2.data.api.PersistentCookieJar;

public final class NetworkModule_ProvideOkHttpFactory implements Factory<OkHttpClient> {
  private final Provider<PersistentCookieJar> jarProvider;

  private final Provider<Context> contextProvider;

  public NetworkModule_ProvideOkHttpFactory(Provider<PersistentCookieJar> jarProvider,
      Provider<Context> contextProvider) {
    this.jarProvider = jarProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public OkHttpClient get() {
    // Arguments go jar first, then context, which is the order provideOkHttp declares.
    return provideOkHttp(jarProvider.get(), contextProvider.get());
  }

  public static NetworkModule_ProvideOkHttpFactory create(Provider<PersistentCookieJar> jarProvider,
      Provider<Context> contextProvider) {
    return new NetworkModule_ProvideOkHttpFactory(jarProvider, contextProvider);
  }

  public static OkHttpClient provideOkHttp(PersistentCookieJar jar, Context context) {
    // The module result is checked for null before it is returned.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttp(jar, context));
  }
}
