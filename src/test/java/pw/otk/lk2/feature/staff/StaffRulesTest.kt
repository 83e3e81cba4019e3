/*
 * Unit-level checks on the staff feature that drive no screen: the form view model's name rule,
 * the exact JSON the bulk actions post, the error text a failed pass-request load leaves, and the
 * Russian plural of the employee count. The first test takes a StaffFormViewModel from a launched
 * activity and runs several cases on that one instance. The network tests point repositories at a
 * local MockWebServer through clientsFor and clear the otk.api.url property afterwards. The plural
 * test checks two separate functions against one table.
 */
package pw.otk.lk2.feature.staff

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pw.otk.lk2.app
import pw.otk.lk2.clientsFor
import pw.otk.lk2.data.staff.Employee
import pw.otk.lk2.data.staff.PassRequestRepository
import pw.otk.lk2.data.staff.StaffRepository
import pw.otk.lk2.launchApp
import pw.otk.lk2.feature.passrequest.russianEmployeesPlural as passRequestPlural

/** The rules the staff jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class StaffRulesTest {
    @Test
    fun namesNeedTwoCharactersUnlessTheyAreLocked() {
        lateinit var vm: StaffFormViewModel
        launchApp().onActivity { vm = ViewModelProvider(it)[StaffFormViewModel::class.java] }
        // Runs one case on the shared view model; canEditName is read after it returns, so it
        // reflects the last mode passed in.
        fun ready(mode: StaffFormViewModel.Mode, last: String, first: String): Boolean {
            vm.initialize(mode)
            vm.setLastName(last)
            vm.setFirstName(first)
            // Lets the work posted to the main looper run, so isReady reflects the names just set
            // before it is read.
            shadowOf(Looper.getMainLooper()).idle()
            return vm.isReady.value
        }
        // Spaces around the name don't count: " А " is one letter and fails, while " Ан " has two
        // and passes.
        assertFalse(ready(StaffFormViewModel.Mode.Create, " А ", "Ли"))
        assertTrue(ready(StaffFormViewModel.Mode.Create, " Ан ", "Ли"))
        // An employee with new_added = 0 has locked names, so even two empty names leave the form
        // ready and the names not editable.
        assertTrue(ready(StaffFormViewModel.Mode.Edit(Employee(id = 1, new_added = 0)), "", ""))
        assertFalse(vm.canEditName)
        // With new_added = 1 the names are editable again, so the one-letter first name makes the
        // form not ready.
        assertFalse(ready(StaffFormViewModel.Mode.Edit(Employee(id = 2, new_added = 1)), "Ан", "Л"))
        assertTrue(vm.canEditName)
    }

    @Test
    fun bulkActionsPostTheirNameAndTheIds() {
        val server = MockWebServer().apply { start() }
        val (http, client) = clientsFor(server)
        // Six canned replies for the six requests taken below, two per bulk call: a success with
        // null data and a success with an empty list. Only the POSTs are checked afterwards.
        repeat(3) {
            server.enqueue(MockResponse().setBody("""{"success":true,"data":null}"""))
            server.enqueue(MockResponse().setBody("""{"success":true,"data":[]}"""))
        }
        val repo = StaffRepository(client, http, app().auth)
        runBlocking {
            repo.bulkDismiss(listOf(1, 2))
            repo.bulkBlockPasses(listOf(3))
            repo.bulkUnblockPasses(listOf(4, 5))
        }
        val posts = List(6) { server.takeRequest() }.filter { it.method == "POST" }
        // All three actions share one endpoint and differ only in the action value of the body.
        assertEquals(setOf("/api/tenant-skud-employees?action=bulk"), posts.map { it.path }.toSet())
        assertEquals(
            listOf("""{"action":"dismiss","ids":[1,2]}""", """{"action":"block_passes","ids":[3]}""", """{"action":"unblock_passes","ids":[4,5]}"""),
            posts.map { it.body.readUtf8() },
        )
        server.shutdown()
        // Keeps this server's address from carrying over to later tests through the otk.api.url
        // property.
        System.clearProperty("otk.api.url")
    }

    @Test
    fun failedLoadOfAllPassRequestsIsReported() {
        val server = MockWebServer().apply { start() }
        val (http, client) = clientsFor(server)
        server.enqueue(MockResponse().setResponseCode(500))
        val repo = PassRequestRepository(client, http, app(), app().auth)
        runBlocking { repo.loadAll() }
        // A bare 500 reply becomes this message, which carries the status code.
        assertEquals("Ошибка сервера (500)", repo.errorMessage.value)
        server.shutdown()
        System.clearProperty("otk.api.url")
    }

    @Test
    fun employeesPluralFollowsRussianCounting() {
        // Endings by Russian counting: 1 and 21 take the singular; 2, 4 and 22 the genitive
        // singular; 0, 5, 11, 12 and 111 the genitive plural, even though 11, 12 and 111 end in 1
        // or 2.
        val expected = mapOf(1 to "сотрудник", 2 to "сотрудника", 4 to "сотрудника", 5 to "сотрудников", 11 to "сотрудников",
            12 to "сотрудников", 21 to "сотрудник", 22 to "сотрудника", 111 to "сотрудников", 0 to "сотрудников")
        expected.forEach { (n, word) ->
            assertEquals("$n", word, russianEmployeesPlural(n))
            // The pass-request feature has its own copy of the plural, imported under another
            // name, and it must agree with the staff one for every count.
            assertEquals("$n", word, passRequestPlural(n))
        }
    }
}
