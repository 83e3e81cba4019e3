package pw.otk.lk2

import android.content.Intent
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import backend.StubBackend
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockWebServer
import pw.otk.lk2.data.api.ApiClient
import pw.otk.lk2.di.NetworkModule
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

/** Seed users of stubs/seed.json. */
object Users {
    const val TWO_TENANTS = "anna@romashka.example"
    const val ONE_TENANT = "oleg@vector.example"
    const val NEW_PROFILE = "new@romashka.example"
    const val SECURITY = "guard@bc-severny.example"
    val passwords = mapOf(TWO_TENANTS to "romashka1", ONE_TENANT to "vector123", NEW_PROFILE to "welcome1", SECURITY to "guard123")
}

/**
 * A fresh backend stand-in for each test, with the app's three hosts pointed at it. The app is
 * logged out afterwards, so no session of an earlier test's app reaches a later backend.
 */
class BackendRule : ExternalResource() {
    lateinit var backend: StubBackend

    override fun before() {
        backend = StubBackend().also { it.start() }
        pointAppAt(backend)
    }

    override fun after() {
        // An open activity of this test would keep the next test's Compose from getting idle.
        launched.forEach { runCatching { it.close() } }
        launched.clear()
        runBlocking(Dispatchers.IO) { app().auth.logout() }
        backend.stop()
    }
}

/** Points the app's three hosts at [backend]. */
fun pointAppAt(backend: StubBackend) =
    listOf("otk.api.url", "otk.docs.url", "otk.portal.url").forEach { System.setProperty(it, backend.baseUrl) }

fun app(): App = ApplicationProvider.getApplicationContext()

private val launched = mutableListOf<ActivityScenario<*>>()

fun launchApp(intent: Intent = Intent(app(), MainActivity::class.java)): ActivityScenario<MainActivity> =
    ActivityScenario.launch<MainActivity>(intent).also { launched += it }

/**
 * Signs in through the app's own repository, as a remembered session, before the screen starts;
 * [tenantId] picks the tenant of a user who has several (tenant 1 has every section).
 */
fun signIn(email: String, tenantId: Int? = null) = runBlocking {
    val auth = app().auth
    auth.login(email, Users.passwords.getValue(email), true)
    if (tenantId != null) auth.selectTenant(auth.tenants.value.first { it.tenant_id == tenantId })
}

/**
 * Waits for [condition] while running the main looper (view-model coroutines resume there) and
 * recomposing; Compose's own waitUntil does not run the looper under Robolectric.
 */
fun ComposeTestRule.waitFor(what: String, timeoutMs: Long = 20_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "Timed out waiting for $what (the app's session state: ${app().auth.state.value})" }
        waitForIdle()
        Thread.sleep(10)
    }
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitFor("\"$text\"") { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.waitUntilGone(text: String) =
    waitFor("no \"$text\"") { onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

/** Fills the login form and taps the button. */
fun ComposeTestRule.logIn(email: String, password: String = Users.passwords.getValue(email)) {
    waitForText("Войти в кабинет")
    val fields = onAllNodes(hasSetTextAction())
    fields[0].performTextReplacement(email)
    fields[1].performTextReplacement(password)
    onNodeWithText("Войти в кабинет").performClick()
}

fun ComposeTestRule.type(index: Int, text: String) = onAllNodes(hasSetTextAction())[index].performTextInput(text)

fun ComposeTestRule.field(index: Int, text: String) = onAllNodes(hasSetTextAction())[index].performTextReplacement(text)

/** Taps a tab of the main shell's bar once it is shown. */
fun ComposeTestRule.openTab(label: String) {
    val tab = hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)
    waitFor(label) { onAllNodes(tab).fetchSemanticsNodes().isNotEmpty() }
    onNode(tab).performClick()
}

/** Runs [block] with the device's time zone set to [zone], restoring the previous one after. */
fun inTimeZone(zone: String, block: () -> Unit) {
    val saved = TimeZone.getDefault()
    TimeZone.setDefault(TimeZone.getTimeZone(zone))
    try { block() } finally { TimeZone.setDefault(saved) }
}

/** Points the app's API host at [server] and builds the app's own OkHttp and API clients for it. */
fun clientsFor(server: MockWebServer): Pair<OkHttpClient, ApiClient> {
    System.setProperty("otk.api.url", server.url("/").toString())
    val jar = NetworkModule.provideCookieJar(app())
    val http = NetworkModule.provideOkHttp(jar, app())
    return http to NetworkModule.provideApiClient(http, jar, NetworkModule.provideJson())
}
