/*
 * Supplies a PersistentCookieJar by taking an Android Context from its provider and passing it to
 * NetworkModule.INSTANCE.provideCookieJar. The context is fetched only when get() is called, not
 * when the factory is built.
 */
package pw.otk.lk2.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import pw.otk.lk2.data.api.PersistentCookieJar;

public final class NetworkModule_ProvideCookieJarFactory implements Factory<PersistentCookieJar> {
  private final Provider<Context> contextProvider;

  public NetworkModule_ProvideCookieJarFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PersistentCookieJar get() {
    return provideCookieJar(contextProvider.get());
  }

  public static NetworkModule_ProvideCookieJarFactory create(Provider<Context> contextProvider) {
    return new NetworkModule_ProvideCookieJarFactory(contextProvider);
  }

  public static PersistentCookieJar provideCookieJar(Context context) {
    // A null result from the module method becomes an exception here instead of being returned.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideCookieJar(context));
  }
}
