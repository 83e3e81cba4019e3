/*
 * Runs ApiClient against a MockWebServer. Each test queues canned responses, which the server
 * hands out in order to successive calls, then checks the decoded value, the exception's type,
 * status or message, the session-expired event, or the total read from a header. The client is the
 * app's own, built through NetworkModule with a cookie jar on the Robolectric context.
 */
package pw.otk.lk2.data.api

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.builtins.ListSerializer
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pw.otk.lk2.data.auth.MenuItem
import pw.otk.lk2.di.NetworkModule

/** The decoding, error and paging rules every repository relies on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiClientTest {
    private val server = MockWebServer()
    private lateinit var client: ApiClient

    @Before
    fun setUp() {
        server.start()
        // The property is set before the client is built, so the client's base URL is this server;
        // tearDown clears it again.
        System.setProperty("otk.api.url", server.url("/").toString())
        val jar = NetworkModule.provideCookieJar(ApplicationProvider.getApplicationContext())
        client = NetworkModule.provideApiClient(NetworkModule.provideOkHttp(jar, ApplicationProvider.getApplicationContext()), jar, NetworkModule.provideJson())
    }

    @After
    fun tearDown() {
        server.shutdown()
        System.clearProperty("otk.api.url")
    }

    private fun reply(code: Int, body: String, total: String? = null) = server.enqueue(
        MockResponse().setResponseCode(code).setBody(body).apply { if (total != null) setHeader("X-Total-Count", total) },
    )

    private fun item() = runBlocking { client.requestTyped("/api/x", serializer = MenuItem.serializer()) }

    /**
     * Kotlin sees fail as returning Unit, so the extra throw gives the try expression its
     * ApiException type; a successful item() still fails the test.
     */
    private fun failure(): ApiException = try {
        item(); fail("no exception"); throw AssertionError()
    } catch (e: ApiException) { e }

    /**
     * Covers four body shapes: an envelope whose data is returned, a bare object whose unknown key
     * is ignored, an envelope with null data whose top-level fields are decoded instead, and a
     * bare array decoded as a list.
     */
    @Test
    fun decodesEnvelopedBareAndNullDataBodies() {
        reply(200, """{"success":true,"data":{"id":"a"}}""")
        reply(200, """{"id":"b","extra":1}""")
        reply(200, """{"success":true,"data":null,"id":"c"}""")
        reply(200, """[{"id":"d"}]""")
        assertEquals("a", item().id)
        assertEquals("b", item().id)
        assertEquals("c", item().id)
        val list = runBlocking { client.requestTyped("/api/x", serializer = ListSerializer(MenuItem.serializer())) }
        assertEquals(listOf(MenuItem("d")), list)
        // takeRequest returns the first recorded request, which was made without naming a method.
        assertEquals("GET", server.takeRequest().method)
    }

    @Test
    fun errorsCarryTheServerTextOrTheStatus() {
        // In order, these give: the server's message text, the 400 status from a body that uses
        // error, a generic text with the status for a non-JSON 500, and a Decoding error for an
        // empty 200 body.
        reply(422, """{"success":false,"message":"Уже есть"}""")
        reply(400, """{"error":"Плохой запрос"}""")
        reply(500, "<html>oops</html>")
        reply(200, "")
        assertEquals("Уже есть", failure().message)
        assertEquals(400, (failure() as ApiException.Http).status)
        assertEquals("Ошибка сервера (500)", failure().message)
        assertTrue(failure() is ApiException.Decoding)
    }

    @Test
    fun unauthorizedPostsSessionExpired() = runBlocking {
        reply(401, """{"message":"Не авторизован"}""")
        // UNDISPATCHED starts collecting before the 401 call is made, so the expired event posted
        // during that call is not missed; withTimeout fails the test if no event arrives within 5
        // s.
        val expired = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(5000) { SessionEvents.expired.first() } }
        assertEquals(401, (failure() as ApiException.Http).status)
        expired.await()
    }

    @Test
    fun totalCountComesFromTheHeader() = runBlocking {
        reply(200, """[]""", total = "42")
        // A header that is not a number, such as "many", yields a total of 0.
        reply(200, """[]""", total = "many")
        val ser = ListSerializer(MenuItem.serializer())
        assertEquals(42, client.requestTypedWithTotal("/api/x", serializer = ser).second)
        assertEquals(0, client.requestTypedWithTotal("/api/x", serializer = ser).second)
    }
}
