package pw.otk.lk2.di

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import pw.otk.lk2.data.api.ApiClient
import pw.otk.lk2.data.api.PersistentCookieJar

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /** One jar for the whole app: OkHttp writes the session cookie into it, logout clears it. */
    @Provides
    @Singleton
    fun provideCookieJar(@ApplicationContext context: Context): PersistentCookieJar = PersistentCookieJar(context)

    @Provides
    @Singleton
    fun provideOkHttp(jar: PersistentCookieJar, @ApplicationContext context: Context): OkHttpClient =
        OkHttpClient.Builder().cookieJar(jar).build()

    /** Unknown keys are skipped and defaults (e.g. ChangePasswordBody.action) are sent. */
    @Provides
    @Singleton
    fun provideJson(): Json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    @Provides
    @Singleton
    fun provideApiClient(client: OkHttpClient, jar: PersistentCookieJar, json: Json): ApiClient =
        ApiClient(client, jar, json)
}
