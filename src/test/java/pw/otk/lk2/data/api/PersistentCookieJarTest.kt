/*
 * Checks PersistentCookieJar on the Robolectric context. Cookies saved by one jar are later found
 * by a new jar on the same context. Cookies past their expiry are not restored, a request gets
 * only its own host's cookies, and clearForHost removes one host's cookies while leaving the
 * others.
 */
package pw.otk.lk2.data.api

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PersistentCookieJarTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val api = "https://api.service.example/api/auth/me".toHttpUrl()
    private val portal = "https://portal.example/photo.jpg".toHttpUrl()

    /**
     * Cookies default to expiring an hour from now, which is long enough to outlive each test.
     */
    private fun cookie(name: String, host: String, expiresAt: Long = System.currentTimeMillis() + 3_600_000) =
        Cookie.Builder().name(name).value("v-$name").domain(host).path("/").expiresAt(expiresAt).build()

    private fun names(jar: PersistentCookieJar, url: okhttp3.HttpUrl) = jar.loadForRequest(url).map { it.name }

    @Test
    fun cookiesOutliveTheJarUntilTheyExpire() {
        val jar = PersistentCookieJar(context)
        jar.saveFromResponse(api, listOf(cookie("session", "api.service.example")))
        // This cookie expires 300 ms after it is created, so after the 400 ms sleep it is past
        // expiry and must not come back.
        jar.saveFromResponse(api, listOf(cookie("short", "api.service.example", System.currentTimeMillis() + 300)))
        // The jar writes in the background: a new jar sees the session once the write has landed.
        Thread.sleep(400)
        var restored = emptyList<String>()
        // Polls up to 50 times, 100 ms apart, reading through a fresh jar each time, until the
        // session cookie appears.
        repeat(50) { if ("session" !in restored) { Thread.sleep(100); restored = names(PersistentCookieJar(context), api) } }
        assertEquals(listOf("session"), restored)
        // The portal host must get none of the API host's cookies.
        assertEquals(emptyList<String>(), names(jar, portal))
    }

    @Test
    fun clearForHostRemovesOnlyThatHost() {
        val jar = PersistentCookieJar(context)
        jar.saveFromResponse(api, listOf(cookie("session", "api.service.example")))
        jar.saveFromResponse(portal, listOf(cookie("photo", "portal.example")))
        jar.clearForHost("api.service.example")
        assertEquals(emptyList<String>(), names(jar, api))
        assertEquals(listOf("photo"), names(jar, portal))
    }
}
