/*
 * Robolectric UI tests for the signed-in home tab and the settings screen reached from it, each
 * run against the stub backend that BackendRule holds. The shared helpers showHome and
 * openSettings sign in, launch MainActivity and block until a known label appears, so every test
 * starts from a drawn screen; SettingsRulesTest reuses openSettings too. After driving the UI,
 * most tests read the backend's stored records (users, sessions) to check that the action reached
 * the server and not just the screen.
 */
package pw.otk.lk2.feature.home

import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.ViewModelProvider
import java.io.File
import java.net.URL
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pw.otk.lk2.BackendRule
import pw.otk.lk2.MainActivity
import pw.otk.lk2.Users
import pw.otk.lk2.app
import pw.otk.lk2.feature.docs.DocumentDetailViewModel
import pw.otk.lk2.field
import pw.otk.lk2.launchApp
import pw.otk.lk2.signIn
import pw.otk.lk2.waitFor
import pw.otk.lk2.waitForText
import pw.otk.lk2.waitUntilGone

/** Signs in and starts MainActivity on its home tab. */
fun ComposeTestRule.showHome(email: String, tenantId: Int? = null): MainActivity {
    // Signing in before the launch lets the app start with a session in place instead of on the
    // login screen.
    signIn(email, tenantId)
    lateinit var activity: MainActivity
    // The scenario hands the activity out only through this callback, so it is captured into the
    // lateinit variable here.
    launchApp().onActivity { activity = it }
    // Callers get the activity only once the home title is drawn.
    waitForText("Главная")
    return activity
}

fun ComposeTestRule.openSettings(email: String) {
    showHome(email)
    // The account button labelled ОС is awaited on its own, since showHome only waited for the
    // home title.
    waitForText("ОС")
    onNodeWithText("ОС").performClick()
    onNodeWithText("Настройки").performClick()
    // Returns once the password-change section is drawn, which also proves the settings screen is
    // open.
    waitForText("Смена пароля")
}

/** Documents, news, notifications, tenant switch, settings and logout from the home tab. */
@RunWith(RobolectricTestRunner::class)
class HomeTabTest {
    @get:Rule val server = BackendRule()
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Finds the backend's stored user row by e-mail; first throws NoSuchElementException when no
     * row matches, which fails the test.
     */
    private fun user(email: String) = server.backend.records("users").first { it["email"]!!.jsonPrimitive.content == email }

    private fun open(text: String) {
        compose.waitForText(text)
        // Scrolls first and then fires the OnClick semantics action instead of a touch, so items
        // below the visible part of a list can still be clicked.
        compose.onNodeWithText(text).performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
    }

    @Test
    fun readAnHtmlDocument() {
        val activity = compose.showHome(Users.ONE_TENANT)
        open("Правила пропускного режима")
        compose.waitForText("Документ")
        // Asking the activity's ViewModelProvider returns the instance already stored for that
        // class, which lets the test read the HTML the screen loaded.
        val vm = ViewModelProvider(activity)[DocumentDetailViewModel::class.java]
        // html stays null until loading finishes, so the test polls instead of reading it at once.
        compose.waitFor("the document") { vm.html.value != null }
        assertTrue(vm.html.value!!.contains("Вход в здание"))
    }

    @Test
    fun downloadAndOpenAFileDocument() {
        compose.showHome(Users.ONE_TENANT)
        open("Типовой договор аренды")
        var opened: Intent? = null
        compose.waitFor("ACTION_VIEW") {
            // Drains the activities Robolectric recorded as started and keeps the first
            // ACTION_VIEW one; nextStartedActivity returns null once the queue is empty, which
            // ends the sequence.
            opened = generateSequence { shadowOf(app()).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }
            opened != null
        }
        assertEquals("application/pdf", opened!!.type)
        // The download is expected under cacheDir/documents, named by the document title plus
        // .pdf.
        val file = File(app().cacheDir, "documents/Типовой договор аренды.pdf")
        // Compares the saved bytes with a fresh download of the same file from the stub backend,
        // so the whole file must have been written.
        assertArrayEquals(URL(server.backend.baseUrl + "/files/documents/dogovor-arendy.pdf").readBytes(), file.readBytes())
    }

    @Test
    fun readNews() {
        compose.showHome(Users.ONE_TENANT)
        open("Плановое отключение горячей воды")
        compose.waitForText("Новость")
        compose.onNodeWithText("Администрация БЦ «Северный»").assertExists()
    }

    @Test
    fun unreadNotificationsCount() {
        compose.showHome(Users.TWO_TENANTS, 1)
        // Clicks the first clickable node on the home screen, so the test relies on that node
        // being the one that opens the notifications.
        compose.onAllNodes(hasClickAction())[0].performClick()
        compose.waitForText("Непрочитанных: 2")
    }

    @Test
    fun switchTenant() {
        compose.showHome(Users.TWO_TENANTS, 1)
        compose.waitForText("Памятка по пожарной безопасности")
        compose.onNodeWithText("Сменить").performClick()
        // Index 1 is the user's second tenant, read from the app's auth state so the test does not
        // hard-code its name.
        val second = app().auth.tenants.value[1]
        compose.waitForText(second.name)
        compose.onNodeWithText(second.name).performClick()
        // Waiting for the first tenant's document to vanish before looking for the other list
        // shows the content was reloaded for the new tenant.
        compose.waitUntilGone("Памятка по пожарной безопасности")
        compose.waitForText("Правила пропускного режима")
        // last takes the newest matching row, so older sessions of the same user do not decide the
        // result.
        val session = server.backend.records("sessions").last { it["user_id"] == user(Users.TWO_TENANTS)["id"] }
        // Both sides are compared as text, since content gives the primitive's text whether it is
        // stored as a number or a string.
        assertEquals(second.tenant_id.toString(), session["tenant_id"]!!.jsonPrimitive.content)
    }

    @Test
    fun saveTheProfile() {
        compose.openSettings(Users.ONE_TENANT)
        // Field 0 is the last name, as the assertion on last_name below confirms.
        compose.field(0, "Смирнов-Вектор")
        compose.onNodeWithText("Сохранить").performScrollTo().performClick()
        compose.waitForText("Профиль сохранён")
        assertEquals("Смирнов-Вектор", user(Users.ONE_TENANT)["last_name"]!!.jsonPrimitive.content)
    }

    @Test
    fun changeThePassword() {
        compose.openSettings(Users.ONE_TENANT)
        // Fields 4 to 6 are the current, new and repeated password; a wrong current password goes
        // first to get the server's error.
        compose.field(4, "wrong1")
        compose.field(5, "vector456")
        compose.field(6, "vector456")
        compose.onNodeWithText("Изменить пароль").performScrollTo().performClick()
        compose.waitForText("Текущий пароль указан неверно")
        // Dismisses the error dialog; the new and repeated passwords stay filled, so only the
        // current one is typed again.
        compose.onNodeWithText("OK").performClick()
        compose.field(4, Users.passwords.getValue(Users.ONE_TENANT))
        compose.onNodeWithText("Изменить пароль").performScrollTo().performClick()
        compose.waitForText("Пароль изменён")
        // The stored password must equal the new value exactly.
        assertEquals("vector456", user(Users.ONE_TENANT)["password"]!!.jsonPrimitive.content)
    }

    @Test
    fun switchTheArrivalNotification() {
        compose.openSettings(Users.ONE_TENANT)
        // onNode needs exactly one toggleable node on the settings screen; a second switch would
        // make this throw.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        // Saving the switch is asynchronous, so the backend is polled until the stored flag reads
        // 1.
        compose.waitFor("the stored setting") { user(Users.ONE_TENANT)["notify_entry_request_arrival"]!!.jsonPrimitive.content == "1" }
    }

    @Test
    fun logOut() {
        compose.showHome(Users.ONE_TENANT)
        compose.waitForText("ОС")
        compose.onNodeWithText("ОС").performClick()
        // This press only opens the confirmation dialog; the press after the prompt appears logs
        // out.
        compose.onNodeWithText("Выйти").performClick()
        compose.waitForText("Выйти из аккаунта?")
        compose.onNodeWithText("Выйти").performClick()
        compose.waitForText("Войти в кабинет")
        // Logout must delete every session row of the user on the server, not just forget it
        // locally.
        assertTrue(server.backend.records("sessions").none { it["user_id"] == user(Users.ONE_TENANT)["id"] })
    }
}
