/*
 * Covers start-up and the sign-in flows: splash, restored session, wrong password, password reset,
 * tenant choice, profile completion, a non-tenant role, logout clearing the auth state, and a 401
 * from any call. Some tests start with no session and drive the login screen through logIn; others
 * seed one with signIn before the launch. Two tests point the app at another server through the
 * otk.api.url system property and then point it back at the rule's backend.
 */
package pw.otk.lk2.feature.root

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pw.otk.lk2.BackendRule
import pw.otk.lk2.Users
import pw.otk.lk2.app
import pw.otk.lk2.data.auth.AuthState
import pw.otk.lk2.launchApp
import pw.otk.lk2.logIn
import pw.otk.lk2.pointAppAt
import pw.otk.lk2.signIn
import pw.otk.lk2.waitFor
import pw.otk.lk2.waitForText
import pw.otk.lk2.waitUntilGone
import backend.StubBackend

/** Start, session restore and every way through the sign-in screens. */
@RunWith(RobolectricTestRunner::class)
class StartAndSignInTest {
    @get:Rule val server = BackendRule()
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Finds the newest session row of the user with this e-mail; the users table is read again for
     * each session row checked.
     */
    private fun sessionOf(email: String) = server.backend.records("sessions")
        .last { s -> server.backend.records("users").first { it["email"]!!.jsonPrimitive.content == email }["id"] == s["user_id"] }

    @Test
    fun startWithoutSessionShowsSplashThenLogin() {
        // The session check is answered only once the splash has been seen, so a quick answer
        // cannot skip it.
        val answer = CountDownLatch(1)
        // A server whose every reply waits on the latch, holding the start-up session check open.
        val held = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    answer.await()
                    // A 401 with a failure body is the answer for a missing session.
                    return MockResponse().setResponseCode(401).setBody("""{"success":false,"message":"Не авторизован"}""")
                }
            }
            start()
        }
        // Points the app at the holding server before the launch, so the start-up check goes
        // there.
        System.setProperty("otk.api.url", held.url("/").toString())
        // Stopping the compose clock keeps the splash on screen while it is asserted.
        compose.mainClock.autoAdvance = false
        launchApp()
        compose.onNodeWithText("АБВ").assertExists()
        // Releases the held reply, then resumes the clock so the app can move on to login.
        answer.countDown()
        compose.mainClock.autoAdvance = true
        compose.waitForText("Войти в кабинет")
        held.shutdown()
        // Points the app back at the rule's backend after the extra server is shut down.
        pointAppAt(server.backend)
    }

    @Test
    fun rememberedSessionGoesStraightPastLogin() {
        signIn(Users.ONE_TENANT)
        launchApp()
        // Waits on the auth state first and the screen second, so both the model and the UI are
        // checked.
        compose.waitFor("LoggedIn") { app().auth.state.value is AuthState.LoggedIn }
        compose.waitForText("Главная")
        compose.onNodeWithText("Войти в кабинет").assertDoesNotExist()
    }

    @Test
    fun wrongPasswordShowsTheServerMessageAndTheRightOneMovesOn() {
        launchApp()
        // The second logIn call gives no password and is expected to use the right one.
        compose.logIn(Users.ONE_TENANT, "wrong")
        compose.waitForText("Неверный e-mail или пароль")
        compose.logIn(Users.ONE_TENANT)
        compose.waitForText("Главная")
    }

    @Test
    fun forgotPasswordSendsOnlyAnEmailAddress() {
        launchApp()
        compose.waitForText("Забыли пароль?")
        compose.onNodeWithText("Забыли пароль?").performClick()
        compose.waitForText("Отправить письмо")
        // The reset form's e-mail input is taken as the last text field on screen.
        val emailIndex = compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size - 1
        compose.onAllNodes(hasSetTextAction())[emailIndex].performTextReplacement("anna")
        // A value that is not a full address keeps the send button disabled.
        compose.onNodeWithText("Отправить письмо").assertIsNotEnabled()
        compose.onAllNodes(hasSetTextAction())[emailIndex].performTextReplacement(Users.TWO_TENANTS)
        compose.onNodeWithText("Отправить письмо").assertIsEnabled().performClick()
        compose.waitForText("Письмо отправлено на ${Users.TWO_TENANTS}", substring = true)
    }

    @Test
    fun chooseOneOfTwoTenants() {
        launchApp()
        compose.logIn(Users.TWO_TENANTS)
        compose.waitForText("Выбор арендатора")
        // Picks the second tenant from the auth state's list, then checks that the backend session
        // was bound to its id.
        val second = app().auth.tenants.value[1]
        compose.onNodeWithText(second.name).performClick()
        compose.onNodeWithText("Продолжить").performClick()
        compose.waitForText("Главная")
        assertEquals(second.tenant_id, sessionOf(Users.TWO_TENANTS)["tenant_id"]!!.jsonPrimitive.int)
    }

    @Test
    fun completeProfileNeedsTwoCharacterNames() {
        launchApp()
        compose.logIn(Users.NEW_PROFILE)
        compose.waitForText("Заполните профиль")
        val fields = compose.onAllNodes(hasSetTextAction())
        // A one-letter last name keeps the button off even with a valid first name; four letters
        // enable it.
        fields[0].performTextReplacement("Л")
        fields[1].performTextReplacement("Ия")
        compose.onNodeWithText("Сохранить и продолжить").assertIsNotEnabled()
        fields[0].performTextReplacement("Лиса")
        compose.onNodeWithText("Сохранить и продолжить").assertIsEnabled().performClick()
        compose.waitForText("Главная")
        val user = server.backend.records("users").first { it["email"]!!.jsonPrimitive.content == Users.NEW_PROFILE }
        assertEquals("Лиса", user["last_name"]!!.jsonPrimitive.content)
    }

    @Test
    fun nonTenantSeesWrongRoleAndLogsOut() {
        launchApp()
        // SECURITY signs in with a role that is not a tenant, so the app shows Нет доступа instead
        // of the home tab.
        compose.logIn(Users.SECURITY)
        compose.waitForText("Нет доступа")
        compose.onNodeWithText("Выйти").performClick()
        compose.waitForText("Войти в кабинет")
    }

    @Test
    fun logoutForgetsTheMenuFeaturesAndUnreadCountOfTheUserBefore() {
        signIn(Users.TWO_TENANTS, 1)
        val auth = app().auth
        // Loads notifications first so the unread count is non-zero before logout.
        runBlocking { auth.loadNotifications() }
        val before = listOf(auth.menuItems.value.size, auth.features.value?.vehicle_lists, auth.unreadNotificationsCount.value)
        // The two-tenant user on tenant 1 has six menu items, the vehicle_lists feature and two
        // unread notifications.
        assertEquals(listOf(6, true, 2), before)
        runBlocking { auth.logout() }
        // Signing in as another user after logout must not bring back the earlier values.
        signIn(Users.SECURITY)
        assertEquals(listOf(0, null, 0), listOf(auth.menuItems.value.size, auth.features.value?.vehicle_lists, auth.unreadNotificationsCount.value))
    }

    @Test
    fun unauthorizedAnywhereReturnsToLogin() {
        signIn(Users.ONE_TENANT)
        launchApp()
        compose.waitForText("Главная")
        // A second, separate stub backend knows nothing of this session, so calls to it are
        // answered as unauthorized.
        val other = StubBackend().also { it.start() }
        try {
            System.setProperty("otk.api.url", other.baseUrl)
            // Any request answered with 401, here the notifications load, must send the app back
            // to login.
            runBlocking { app().auth.loadNotifications() }
            compose.waitForText("Войти в кабинет")
            compose.waitUntilGone("Главная")
        } finally {
            other.stop()
            System.setProperty("otk.api.url", server.backend.baseUrl)
        }
    }
}
