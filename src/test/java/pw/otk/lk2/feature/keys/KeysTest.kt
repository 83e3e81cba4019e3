/*
 * UI tests for the keys tab's per-unit recipient lists, signed in as the two-tenant user on tenant
 * 1. open() launches the app and keeps the activity, so a test can also drive KeysViewModel
 * directly; results are checked on screen and in the backend's key_recipients rows. colleagueAdds
 * writes through the HTTP API in a second session during a test, to check how the app reports
 * people added meanwhile. One plain test checks personPlural's choice of the plural form.
 */
package pw.otk.lk2.feature.keys

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pw.otk.lk2.BackendRule
import pw.otk.lk2.MainActivity
import pw.otk.lk2.Users
import pw.otk.lk2.launchApp
import pw.otk.lk2.openTab
import pw.otk.lk2.signIn
import pw.otk.lk2.waitFor
import pw.otk.lk2.waitForText

/** Key-recipient lists of ООО «Ромашка» (tenant 1): Офис 301 (Иванов, Кузнецова) and Склад 12 (Никитин). */
@RunWith(RobolectricTestRunner::class)
class KeysTest {
    @get:Rule val server = BackendRule()
    @get:Rule val compose = createEmptyComposeRule()

    private lateinit var activity: MainActivity

    private fun open() {
        // Signs in before the launch and waits for a recipient of the second list, so every test
        // starts with both lists loaded.
        signIn(Users.TWO_TENANTS, 1)
        launchApp().onActivity { activity = it }
        compose.openTab("Ключи")
        compose.waitForText("Никитин Артём", substring = true)
    }

    private fun openPicker(unitIndex: Int) {
        // unitIndex picks among the Добавить сотрудника buttons in screen order; waiting for a
        // person's name shows the picker has its list.
        compose.onAllNodesWithText("Добавить сотрудника")[unitIndex].performClick()
        compose.waitForText("Белова Екатерина", substring = true)
    }

    /**
     * Collects the person ids on one unit's list as a set, so row order and duplicates do not
     * matter.
     */
    private fun recipients(unitId: Int) = server.backend.records("key_recipients")
        .filter { it["property_unit_id"]!!.jsonPrimitive.int == unitId }.map { it["person_id"]!!.jsonPrimitive.int }.toSet()

    /** A colleague, in a session of their own, adds [personId] to the unit's list. */
    private fun colleagueAdds(unitId: Int, personId: Int) = runBlocking(Dispatchers.IO) {
        // A fresh client keeps no cookies of its own, so this session is separate from the app's.
        val http = OkHttpClient()
        fun post(path: String, json: String, cookie: String = "") = http.newCall(Request.Builder().url(server.backend.baseUrl + path)
            .header("Cookie", cookie).post(json.toRequestBody("application/json".toMediaType())).build()).execute()
        // Logs in and keeps only the name=value part of Set-Cookie, dropping the attributes after
        // the first semicolon; the !! fails the test if no cookie comes back.
        val cookie = post("/api/auth/login", """{"email":"${Users.TWO_TENANTS}","password":"${Users.passwords.getValue(Users.TWO_TENANTS)}","remember":false}""")
            .use { it.header("Set-Cookie")!!.substringBefore(';') }
        // Posts the addition as the colleague and closes the response to release its connection.
        post("/api/key-recipients", """{"tenant_id":1,"property_unit_id":$unitId,"person_id":$personId}""", cookie).close()
    }

    @Test
    fun listsPerUnit() {
        open()
        // onLast is used because a text can appear more than once; only its presence matters.
        listOf("Офис 301", "корп. А, 3 этаж", "Иванов Сергей", "Кузнецова Мария", "Склад 12")
            .forEach { compose.onAllNodesWithText(it, substring = true).onLast().assertExists() }
    }

    @Test
    fun addTwoWhereOneIsAlreadyThere() {
        open()
        // Opens the second picker, whose list the recipients(2) check below reads.
        openPicker(1)
        compose.onNodeWithText("Белова Екатерина", substring = true).performClick()
        compose.onAllNodesWithText("Иванов Сергей", substring = true).onLast().performClick()
        // The colleague adds person 1 between picking and confirming, so one of the two picks is
        // already on the list when the app submits.
        colleagueAdds(2, 1)
        compose.onNodeWithText("Добавить 2 сотрудника").performClick()
        compose.waitForText("Добавлено: 1, уже были в списке: 1")
        // Person 1 appears once although both the colleague and the app added it.
        assertEquals(setOf(1, 4, 5), recipients(2))
    }

    @Test
    fun removeOne() {
        open()
        // Clickable node 4 in screen order removes the single recipient of unit 2, after which the
        // list shows its empty text.
        compose.onAllNodes(hasClickAction())[4].performClick()
        compose.waitForText("Нет сотрудников в списке")
        assertEquals(emptySet<Int>(), recipients(2))
    }

    @Test
    fun logShowsAddingAndRemoving() {
        open()
        val model = ViewModelProvider(activity)[KeysViewModel::class.java]
        // Adds person 4 and then deletes the row of person 5 by its backend id, both through the
        // view model instead of the UI.
        model.addSelected(1, 2, listOf(4)) {}
        model.deleteRecipient(server.backend.records("key_recipients").first { it["person_id"]!!.jsonPrimitive.int == 5 }["id"]!!.jsonPrimitive.int)
        // Both calls run asynchronously, so the test polls until unit 2 holds only person 4.
        compose.waitFor("both changes") { recipients(2) == setOf(4) }
        // The first clickable node opens the log screen.
        compose.onAllNodes(hasClickAction())[0].performClick()
        compose.waitForText("Журнал")
        // The log loads asynchronously, so the test polls until each label appears exactly twice.
        compose.waitFor("two additions and two removals in the log") {
            listOf("Добавлен", "Удалён").all { compose.onAllNodesWithText(it).fetchSemanticsNodes().size == 2 }
        }
        compose.onNodeWithText("Никитин Артём", substring = true).assertExists()
    }

    @Test
    fun pickerSearchIgnoresCaseAndSpaces() {
        open()
        openPicker(0)
        val search = compose.onNode(hasSetTextAction())
        // Mixed case and surrounding spaces must still match, so the query is trimmed and compared
        // without case.
        search.performTextReplacement("  нИкИт ")
        compose.waitFor("Белова filtered out") { compose.onAllNodesWithText("Белова Екатерина", substring = true).fetchSemanticsNodes().isEmpty() }
        compose.onAllNodesWithText("Никитин Артём", substring = true).onLast().assertExists()
        search.performTextReplacement("Яковлев")
        // A query that matches nobody shows the empty-result text.
        compose.waitForText("Ничего не найдено")
    }

    @Test
    fun resultTextsUseThePluralOfTheCount() {
        // Counts ending in 1 or 2 to 4 take сотрудника and the rest сотрудников, but endings 11 to
        // 14 count as the rest, so 21 and 24 differ from 11 and 112.
        assertEquals(
            listOf("сотрудника", "сотрудника", "сотрудников", "сотрудников", "сотрудника", "сотрудника", "сотрудников"),
            listOf(1, 3, 5, 11, 21, 24, 112).map { personPlural(it) },
        )
    }
}
