/*
 * Drives the Visitors tab against the BackendRule backend. It covers paging of arrived visitors,
 * the full create-edit-delete round trip started from the home screen, the read-only view of
 * arrived requests, the date formatter on an impossible date and the form's readiness rules. The
 * open helper signs in on tenant 1, launches the app and keeps the activity. Tests then fetch the
 * screens' view models from that activity through ViewModelProvider and read repository state
 * directly, alongside what the UI shows.
 */
package pw.otk.lk2.feature.visitor

import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pw.otk.lk2.BackendRule
import pw.otk.lk2.MainActivity
import pw.otk.lk2.Users
import pw.otk.lk2.app
import pw.otk.lk2.inTimeZone
import pw.otk.lk2.launchApp
import pw.otk.lk2.openTab
import pw.otk.lk2.signIn
import pw.otk.lk2.waitFor
import pw.otk.lk2.waitForText
import pw.otk.lk2.waitUntilGone

/** Visitor requests of ООО «Ромашка» (tenant 1) on the Visitors tab. */
@RunWith(RobolectricTestRunner::class)
class VisitorRequestsTest {
    @get:Rule val server = BackendRule()
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Set inside open, so every test must call open before using it.
     */
    private lateinit var activity: MainActivity

    private fun open(tab: String = "Посетители") {
        signIn(Users.TWO_TENANTS, 1)
        launchApp().onActivity { activity = it }
        compose.openTab(tab)
    }

    /**
     * The visitor names of every visitor request the backend holds, with no filter by tenant.
     */
    private fun names() = server.backend.records("visitor_requests").map { it["visitor_name"]!!.jsonPrimitive.content }

    @Test
    fun pendingThenArrivedPageByPage() {
        open()
        compose.waitForText("Сидоров Павел Андреевич")
        compose.onNodeWithText("Прибыли").performClick()
        compose.waitForText("Захаров Николай")
        val repo = ViewModelProvider(activity)[VisitorRequestsListViewModel::class.java].repo
        // The first page of arrived requests holds 497 items; loading the next page brings the
        // total to 511, so the second page adds 14.
        assertEquals(497, repo.arrivedItems.value.size)
        // The load-more item sits at the end of the list, so the scrollable container is scrolled
        // to it before the click.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Загрузить ещё"))
        compose.onNodeWithText("Загрузить ещё").performClick()
        compose.waitFor("the second page") { repo.arrivedItems.value.size == 511 }
    }

    @Test
    fun createFromHomeActionThenEditDeleteAndArrivedIsReadOnly() = inTimeZone("Europe/Moscow") {
        open(tab = "Главная")
        compose.waitForText("Посетитель")
        compose.onNodeWithText("Посетитель").performClick()
        compose.waitForText("Новая заявка на посетителя")
        // The form has a single text field, the visitor's name.
        compose.onNode(hasSetTextAction()).performTextReplacement("Орлова Вера")
        // The calendar, opened east of UTC, keeps the visit day.
        compose.onNodeWithText("Завтра").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Создать заявку").performClick()
        compose.waitUntilGone("Новая заявка на посетителя")
        compose.waitForText("Орлова Вера")
        val created = server.backend.records("visitor_requests").single { it["visitor_name"]!!.jsonPrimitive.content == "Орлова Вера" }
        // The visit date is stored as tomorrow in the local zone.
        assertEquals(LocalDate.now().plusDays(1).toString(), created["visit_date"]!!.jsonPrimitive.content)
        compose.onNodeWithText("Орлова Вера").performClick()
        compose.waitForText("Редактировать заявку")
        compose.onNode(hasSetTextAction()).performTextReplacement("Орлова Вера Ивановна")
        compose.onNodeWithText("Сохранить изменения").performClick()
        compose.waitUntilGone("Редактировать заявку")
        compose.waitForText("Орлова Вера Ивановна")
        assert("Орлова Вера Ивановна" in names())
        compose.onNodeWithText("Орлова Вера Ивановна").performClick()
        compose.waitForText("Удалить заявку")
        compose.onNodeWithText("Удалить заявку").performClick()
        compose.onNodeWithText("Удалить").performClick()
        compose.waitUntilGone("Орлова Вера Ивановна")
        // Deleting removes the record, so no stored name starts with the prefix used here any
        // more.
        assert(names().none { it.startsWith("Орлова") })
        compose.onNodeWithText("Прибыли").performClick()
        compose.waitForText("Захаров Николай")
        compose.onNodeWithText("Захаров Николай").performClick()
        compose.waitForText("Редактировать заявку")
        // An arrived request opens in the same screen but without the save and delete buttons.
        compose.onNodeWithText("Сохранить изменения").assertDoesNotExist()
        compose.onNodeWithText("Удалить заявку").assertDoesNotExist()
    }

    @Test
    fun impossibleVisitDateIsShownAsSent() = assertEquals("2025-13-01", formatVisitDate("2025-13-01"))

    @Test
    fun formIsReadyWithTwoCharacterNameAndAnEntranceAndTenantWithoutEntrancesCannotCreate() {
        open()
        compose.waitForText("Новая заявка")
        compose.onNodeWithText("Новая заявка").performClick()
        compose.waitForText("Создать заявку")
        val form = ViewModelProvider(activity)[VisitorRequestFormViewModel::class.java]
        // Spaces around the name don't count, so " Я " is one letter and the create button stays
        // disabled, while "Ян" enables it.
        compose.onNode(hasSetTextAction()).performTextReplacement(" Я ")
        compose.onNodeWithText("Создать заявку").assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextReplacement("Ян")
        compose.onNodeWithText("Создать заявку").assertIsEnabled()
        // Entrance id 0 counts as no entrance chosen and disables the button again.
        form.setEntranceId(0)
        compose.onNodeWithText("Создать заявку").assertIsNotEnabled()
        // Switching to tenant 2 must clear the loaded entrances before the screen is rebuilt.
        runBlocking { app().auth.selectTenant(app().auth.tenants.value.first { it.tenant_id == 2 }) }
        compose.waitFor("the tenant's data cleared") { !form.repo.entrancesLoaded.value }
        // Sets the list screen again so it is built for tenant 2, which has no entrances and so
        // offers no create button.
        activity.runOnUiThread { activity.setContent { VisitorRequestsListScreen() } }
        compose.waitForText("Нет доступных входов")
        compose.onNodeWithText("Новая заявка").assertDoesNotExist()
    }
}
