/*
 * Supplies the ApiClient binding by taking an OkHttpClient, a PersistentCookieJar and a Json
 * instance from their providers and handing them to NetworkModule.INSTANCE.provideApiClient. The
 * constructor only stores the providers and nothing is resolved until get() runs. Each get() call
 * asks all three providers again and calls the module method again.
 */
package pw.otk.lk2.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

import pw.otk.lk2.data.api.ApiClient;
import pw.otk.lk2.data.api.PersistentCookieJar;

public final class NetworkModule_ProvideApiClientFactory implements Factory<ApiClient> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<PersistentCookieJar> jarProvider;

  private final Provider<Json> jsonProvider;

  public NetworkModule_ProvideApiClientFactory(Provider<OkHttpClient> clientProvider,
      Provider<PersistentCookieJar> jarProvider, Provider<Json> jsonProvider) {
    this.clientProvider = clientProvider;
    this.jarProvider = jarProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public ApiClient get() {
    // Providers are read in the order client, jar, json, which matches the parameter order of
    // provideApiClient.
    return provideApiClient(clientProvider.get(), jarProvider.get(), jsonProvider.get());
  }

  public static NetworkModule_ProvideApiClientFactory create(
      Provider<OkHttpClient> clientProvider, Provider<PersistentCookieJar> jarProvider,
      Provider<Json> jsonProvider) {
    return new NetworkModule_ProvideApiClientFactory(clientProvider, jarProvider, jsonProvider);
  }

  public static ApiClient provideApiClient(OkHttpClient client, PersistentCookieJar jar, Json json) {
    // checkNotNullFromProvides throws if the module method returns null, so callers never receive
    // a null ApiClient.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideApiClient(client, jar, json));
  }
}
