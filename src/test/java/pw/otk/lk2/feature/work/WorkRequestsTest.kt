/*
 * Drives the Works tab against the BackendRule backend and checks what reaches the work_requests
 * and contacts records. It covers paging of done requests, creating a request with a typed or a
 * picked property and contact, deleting, the form's required fields and the time slot it sends.
 * One test instead points a WorkRequestRepository at a MockWebServer, to check that a page still
 * in flight when the repository is reset doesn't land in the new state. The helpers open the tab,
 * open the form, send it and wait for it to close, and find a request by its unique description.
 */
package pw.otk.lk2.feature.work

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import backend.str
import java.time.LocalDate
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pw.otk.lk2.BackendRule
import pw.otk.lk2.MainActivity
import pw.otk.lk2.Users
import pw.otk.lk2.app
import pw.otk.lk2.clientsFor
import pw.otk.lk2.data.work.WorkRequestRepository
import pw.otk.lk2.field
import pw.otk.lk2.launchApp
import pw.otk.lk2.openTab
import pw.otk.lk2.pointAppAt
import pw.otk.lk2.signIn
import pw.otk.lk2.waitFor
import pw.otk.lk2.waitForText
import pw.otk.lk2.waitUntilGone

/** Work requests of ООО «Ромашка» (tenant 1) on the Works tab. */
@RunWith(RobolectricTestRunner::class)
class WorkRequestsTest {
    @get:Rule val server = BackendRule()
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Set in open, so tests can reach the list's view model.
     */
    private lateinit var activity: MainActivity

    /**
     * Waits for a known active request, so the list has loaded before any test acts on it.
     */
    private fun open() {
        signIn(Users.TWO_TENANTS, 1)
        launchApp().onActivity { activity = it }
        compose.openTab("Работы")
        compose.waitForText("Не работает кондиционер в переговорной")
    }

    private fun openForm() {
        compose.onNodeWithText("Новая заявка").performClick()
        compose.waitForText("Новая заявка на работы")
    }

    private fun send() {
        compose.onNodeWithText("Создать заявку").performClick()
        compose.waitUntilGone("Новая заявка на работы")
    }

    /**
     * Fails unless exactly one stored request has this description.
     */
    private fun request(description: String): JsonObject =
        server.backend.records("work_requests").single { it["description"]!!.jsonPrimitive.content == description }

    @Test
    fun activeThenDonePageByPage() {
        open()
        compose.onNodeWithText("Выполненные").performClick()
        val repo = ViewModelProvider(activity)[WorkRequestsListViewModel::class.java].repo
        compose.waitFor("the first page") { repo.doneItems.value.isNotEmpty() }
        // Counts tenant 1's completed requests in the backend; the first page must hold fewer and
        // the second must reach the count, so all of them fit in two pages.
        val completed = server.backend.records("work_requests").count { it.str("tenant_id") == "1" && it.str("status") == "completed" }
        assert(repo.doneItems.value.size < completed)
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Загрузить ещё"))
        compose.onNodeWithText("Загрузить ещё").performClick()
        compose.waitFor("the second page") { repo.doneItems.value.size == completed }
    }

    @Test
    fun donePageInFlightAtATenantSwitchIsDropped() {
        val mock = MockWebServer().apply { start() }
        val (_, client) = clientsFor(mock)
        // One done item with a total count of 1, but the headers arrive 300 ms late, leaving time
        // to reset while the reply is pending.
        mock.enqueue(MockResponse().setHeader("X-Total-Count", "1").setHeadersDelay(300, TimeUnit.MILLISECONDS)
            .setBody("""{"success":true,"data":[{"id":1,"status":"completed"}]}"""))
        val repo = WorkRequestRepository(client, app().auth)
        // On the IO dispatcher the async load runs on another thread, so the blocking takeRequest
        // below doesn't stop it from sending.
        runBlocking(Dispatchers.IO) {
            val page = async { repo.loadNextDonePage() }
            // Returns once the request has reached the server, so the reset comes after the load
            // has started and before its reply.
            mock.takeRequest()
            repo.reset()
            page.await()
        }
        // The late page is dropped: no items, and more done pages are still expected, as after a
        // fresh reset.
        assertEquals(0, repo.doneItems.value.size)
        assertTrue(repo.hasMoreDone)
        mock.shutdown()
        // Points the app back at the rule's backend for whatever runs next.
        pointAppAt(server.backend)
    }

    @Test
    fun createWithNewContactThatIsSaved() {
        open()
        openForm()
        // Fields by position: 0 office, 1 description, 2 contact name, 3 contact phone.
        compose.field(0, "Офис 301, кухня")
        compose.field(1, "Починить розетку")
        compose.field(2, "Сидоров Пётр")
        compose.field(3, "+7 900 111-22-33")
        send()
        assertEquals("Офис 301, кухня", request("Починить розетку").str("office"))
        // A contact typed in by hand is also saved to the contacts records.
        assert(server.backend.records("contacts").any { it.str("name") == "Сидоров Пётр" && it.str("phone") == "+7 900 111-22-33" })
    }

    @Test
    fun createWithPickedPropertyAndContact() {
        open()
        openForm()
        compose.onNodeWithText("Выбрать из списка").performClick()
        // A picked value can appear more than once on screen, so the last match is the one
        // clicked.
        compose.onAllNodesWithText("Склад 12").onLast().performClick()
        compose.onNodeWithText("Новый контакт").performClick()
        compose.onAllNodesWithText("Иванов Сергей (завхоз)").onLast().performClick()
        compose.field(1, "Смазать ворота")
        val contactCount = server.backend.records("contacts").size
        send()
        val r = request("Смазать ворота")
        // The picked property gives its id 2 and its name as the office, and the picked contact
        // fills in its phone along with its name.
        assertEquals(listOf("2", "Склад 12", "Иванов Сергей (завхоз)", "+7 903 555-12-34"),
            listOf("property_unit_id", "office", "contact_name", "contact_phone").map { r.str(it) })
        // Picking an existing contact adds no new contact record.
        assertEquals(contactCount, server.backend.records("contacts").size)
    }

    @Test
    fun openAndDelete() {
        open()
        compose.onNodeWithText("Не работает кондиционер в переговорной").performClick()
        compose.waitForText("Кондиционер")
        compose.onNodeWithText("Удалить заявку").performClick()
        compose.onNodeWithText("Удалить").performClick()
        compose.waitUntilGone("Не работает кондиционер в переговорной")
        // Deleting removes the record whose title the detail screen showed.
        assert(server.backend.records("work_requests").none { it.str("title") == "Кондиционер" })
    }

    @Test
    fun formNeedsDescriptionAndContactNameAndSendsDateWithTimeSlot() {
        open()
        openForm()
        compose.field(1, "Заменить замок")
        // A description alone leaves the button disabled; adding the contact name enables it, so
        // the phone is not required.
        compose.onNodeWithText("Создать заявку").assertIsNotEnabled()
        compose.field(2, "Сидоров Пётр")
        compose.onNodeWithText("Создать заявку").assertIsEnabled()
        compose.field(3, "+7 900 111-22-33")
        // The time slot starts at 09:00, and picking 14:45 needs a scroll within its list.
        compose.onNodeWithText("09:00").performClick()
        compose.onNodeWithText("14:45").performScrollTo().performClick()
        send()
        // With no date picked, desired_date is tomorrow's date joined with the slot and zero
        // seconds.
        assertEquals("${LocalDate.now().plusDays(1)} 14:45:00", request("Заменить замок").str("desired_date"))
    }
}
