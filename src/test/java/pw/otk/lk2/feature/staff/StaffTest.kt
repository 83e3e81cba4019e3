/*
 * Drives the Staff tab end to end through Compose on a Robolectric activity sized 411×891 dp,
 * against the in-process backend of BackendRule. The tests read that backend's records to check
 * what each action stored. Each test signs in the two-tenant user on tenant 1 and opens the tab
 * through openStaff. It then either waits for text on screen or polls the backend with waitFor,
 * because both the UI and the stored records change only after the network round trip. Shared
 * helpers find a record by kind and id, and tick list rows by the name they show.
 */
package pw.otk.lk2.feature.staff

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import backend.int
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.LocalDate
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pw.otk.lk2.BackendRule
import pw.otk.lk2.MainActivity
import pw.otk.lk2.Users
import pw.otk.lk2.app
import pw.otk.lk2.feature.main.MainViewModel
import pw.otk.lk2.inTimeZone
import pw.otk.lk2.launchApp
import pw.otk.lk2.signIn
import pw.otk.lk2.type
import pw.otk.lk2.waitFor
import pw.otk.lk2.waitForText
import pw.otk.lk2.waitUntilGone

/** The Staff tab's jobs, with Anna signed in to ООО «Ромашка» (tenant 1). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StaffTest {
    /**
     * Holds the fake backend exposed as server.backend; as a rule it is set up around each test.
     */
    @get:Rule val server = BackendRule()
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Signs in, launches the app and switches to the Staff tab; the tab counts as open only once
     * the dismissed filter chip is shown.
     */
    private fun openStaff(): ActivityScenario<MainActivity> {
        signIn(Users.TWO_TENANTS, 1)
        return launchApp().also {
            compose.waitForText("Сотрудники")
            // The label can match more than one node, so the last match is the one clicked as the
            // tab.
            compose.onAllNodesWithText("Сотрудники").let { tabs -> tabs[tabs.fetchSemanticsNodes().size - 1] }.performClick()
            compose.waitForText("Уволенные")
        }
    }

    /**
     * Throws when no record of that kind has the id, and the !! fails on a record that has no id.
     */
    private fun record(kind: String, id: Int) = server.backend.records(kind).first { it["id"]!!.jsonPrimitive.int == id }
    /**
     * Shadows the imported waitFor so backend checks read as waitFor { ... } with a fixed label.
     */
    private fun waitFor(check: () -> Boolean) = compose.waitFor("the backend", condition = check)

    /**
     * Clicks the toggleable node, the row's checkbox, inside the element that shows the given
     * name; each name must match exactly one such node.
     */
    private fun select(vararg names: String) = names.forEach { name ->
        compose.onNode(isToggleable() and hasAnyAncestor(hasText(name))).performClick()
    }

    @Test
    fun listAndFilterEmployees() {
        openStaff()
        compose.waitForText("Иванов Сергей Петрович")
        // The default filter hides dismissed employees, the dismissed filter shows only them, and
        // the all filter shows both.
        compose.onNodeWithText("Орлов Дмитрий Алексеевич").assertDoesNotExist()
        compose.onNodeWithText("Уволенные").performClick()
        compose.waitForText("Орлов Дмитрий Алексеевич")
        compose.onNodeWithText("Иванов Сергей Петрович").assertDoesNotExist()
        compose.onNodeWithText("Все").performClick()
        compose.waitForText("Иванов Сергей Петрович")
        compose.onNodeWithText("Орлов Дмитрий Алексеевич").assertExists()
        listOf("5", "4").forEach { compose.onNodeWithText(it).assertExists() }
    }

    @Test
    fun bulkBlockUnblockAndDismiss() {
        openStaff()
        compose.waitForText("Кузнецова Мария Андреевна")
        // The distinct is_blocked values over all passes of employees 1 and 2: setOf(1) means
        // every such pass is blocked, and setOf(0) means none is.
        val blocked = { server.backend.records("passes").filter { it.int("employee_id") in listOf(1, 2) }.map { it.int("is_blocked") }.toSet() }
        select("Иванов Сергей Петрович", "Кузнецова Мария Андреевна")
        // Two selected rows give the genitive-singular count in the selection bar.
        compose.onNodeWithText("Выбрано: 2 сотрудника").assertExists()
        compose.onNodeWithText("Заблокировать пропуска").performClick()
        // The first click opens the confirmation, and this one confirms it.
        compose.onNodeWithText("Заблокировать").performClick()
        waitFor { blocked() == setOf(1) }
        // The selection bar disappears because the selection is cleared after the action, so the
        // rows must be ticked again for the next action.
        compose.waitUntilGone("Выбрано: 2 сотрудника")
        select("Иванов Сергей Петрович", "Кузнецова Мария Андреевна")
        compose.onNodeWithText("Разблокировать пропуска").performClick()
        compose.onNodeWithText("Разблокировать").performClick()
        waitFor { blocked() == setOf(0) }
        compose.waitUntilGone("Выбрано: 2 сотрудника")
        select("Иванов Сергей Петрович", "Кузнецова Мария Андреевна")
        compose.onNodeWithText("Уволить").performClick()
        // The action bar and the confirmation both read Уволить, so the last match is the dialog's
        // button.
        compose.onAllNodesWithText("Уволить").onLast().performClick()
        waitFor { record("employees", 1).int("is_dismissed") == 1 && record("employees", 2).int("is_dismissed") == 1 }
        // Dismissed employees drop out of the default list.
        compose.waitUntilGone("Иванов Сергей Петрович")
    }

    @Test
    fun addEmployeeWithGalleryPhotoCropped() {
        val scenario = openStaff()
        compose.waitForText("Иванов Сергей Петрович")
        compose.onNodeWithContentDescription("Добавить сотрудника").performClick()
        compose.waitForText("Новый сотрудник")
        compose.type(0, "Петров")
        compose.type(1, "Пётр")
        compose.onNodeWithText("Добавить фото").performClick()
        compose.onNodeWithText("Выбрать из галереи").performClick()
        // The content URI handed back as the picked image; its bytes come from the supplier
        // registered below.
        val picked = Uri.parse("content://media/picker/0/1")
        // A 300×400 bitmap encoded as JPEG at quality 90, so the app receives real image bytes to
        // decode and crop.
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        shadowOf(app().contentResolver).registerInputStreamSupplier(picked) { jpeg.inputStream() }
        scenario.onActivity { a ->
            val request = shadowOf(a).nextStartedActivityForResult
            shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(picked))
        }
        // The crop screen's confirm button; after it, the form offers to change the photo instead
        // of adding one.
        compose.waitForText("Готово")
        compose.onNodeWithText("Готово").performClick()
        compose.waitForText("Изменить фото")
        compose.onNodeWithText("Добавить сотрудника").performClick()
        // Waits for the new employee to be stored with a non-null photo_path, which shows the
        // upload finished and was linked to the employee.
        waitFor { server.backend.records("employees").any { it["last_name"]!!.jsonPrimitive.content == "Петров" && it["photo_path"]!!.jsonPrimitive.contentOrNull != null } }
        val path = server.backend.records("employees").first { it["last_name"]!!.jsonPrimitive.content == "Петров" }["photo_path"]!!.jsonPrimitive.content
        // The uploaded file's record is found by that path and must be stored with the JPEG mime
        // type.
        assertEquals("image/jpeg", server.backend.records("files").first { it["path"]!!.jsonPrimitive.content == path }["mime"]!!.jsonPrimitive.content)
        compose.waitForText("Петров Пётр")
    }

    @Test
    fun homeQuickActionOpensTheCreateForm() {
        val scenario = openStaff()
        compose.waitForText("Иванов Сергей Петрович")
        lateinit var main: MainViewModel
        scenario.onActivity { main = ViewModelProvider(it)[MainViewModel::class.java] }
        // Requesting the create action on the main view model opens the form even though the Staff
        // tab is already shown, and it consumes the action, leaving pendingAction null.
        main.requestAction(MainViewModel.PendingAction.CreateStaff)
        compose.waitForText("Новый сотрудник")
        assertNull(main.pendingAction.value)
    }

    @Test
    fun editNamesThenDismissAndRestore() {
        openStaff()
        compose.waitForText("Белова Екатерина Игоревна")
        compose.onNodeWithText("Белова Екатерина Игоревна").performClick()
        compose.waitForText("Сохранить")
        // The first editable text field of the form holds the last name.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("Белова-Смирнова")
        compose.onNodeWithText("Сохранить").performClick()
        // The saved name must reach the backend and then appear in the list followed by the first
        // and middle names.
        waitFor { record("employees", 4)["last_name"]!!.jsonPrimitive.content == "Белова-Смирнова" }
        compose.waitForText("Белова-Смирнова Екатерина Игоревна")
        compose.onNodeWithText("Белова-Смирнова Екатерина Игоревна").performClick()
        compose.waitForText("Уволить")
        // On an active employee's card, this button dismisses without a confirmation step.
        compose.onNodeWithText("Уволить").performClick()
        waitFor { record("employees", 4).int("is_dismissed") == 1 }
        // The dismissed employee is found only under the dismissed filter, where the card offers
        // Восстановить instead.
        compose.onNodeWithText("Уволенные").performClick()
        compose.waitForText("Белова-Смирнова Екатерина Игоревна")
        compose.onNodeWithText("Белова-Смирнова Екатерина Игоревна").performClick()
        compose.waitForText("Восстановить")
        compose.onNodeWithText("Восстановить").performClick()
        waitFor { record("employees", 4).int("is_dismissed") == 0 }
    }

    @Test
    fun blockAPass() {
        openStaff()
        compose.waitForText("Иванов Сергей Петрович")
        compose.onNodeWithText("Иванов Сергей Петрович").performClick()
        // The pass number on the card shows that the employee's passes have loaded.
        compose.waitForText("0012345678")
        // The button may lie below the fold of the 891 dp screen, so the test scrolls to it first.
        compose.onNodeWithText("Заблокировать").performScrollTo().performClick()
        waitFor { record("passes", 1).int("is_blocked") == 1 }
        waitFor { compose.onAllNodesWithText("Разблокировать").fetchSemanticsNodes().size == 2 }
    }

    @Test
    fun transferAPass() {
        openStaff()
        compose.waitForText("Иванов Сергей Петрович")
        compose.onNodeWithText("Иванов Сергей Петрович").performClick()
        compose.waitForText("0012345678")
        // The first Передать node is the pass's transfer button; once the confirmation is open,
        // the last one confirms it.
        compose.onAllNodesWithText("Передать")[0].performScrollTo().performClick()
        compose.waitForText("Соколова Анна Викторовна")
        // Candidates in the transfer list are shown together with a tenant name.
        compose.onAllNodesWithText("ИП Соколова А. В.")[0].assertExists()
        compose.onNodeWithText("Соколова Анна Викторовна").performClick()
        compose.waitForText("Передать пропуск?")
        compose.onAllNodesWithText("Передать").onLast().performClick()
        // The pass moves to employee 6, and the transfer screen closes.
        waitFor { record("passes", 1).int("employee_id") == 6 }
        compose.waitUntilGone("Передача пропуска")
    }

    @Test
    fun passRequestForTwoSelectedEmployees() = inTimeZone("Europe/Moscow") {
        openStaff()
        compose.waitForText("Кузнецова Мария Андреевна")
        select("Иванов Сергей Петрович", "Кузнецова Мария Андреевна")
        compose.onNodeWithText("Заявка на пропуска").performClick()
        compose.waitForText("СОТРУДНИКИ · 2")
        // The calendar, opened east of UTC, keeps the due day.
        compose.onNodeWithText("Завтра").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Создать заявку").performClick()
        // Four records means this request was added to the three the backend starts with.
        waitFor { server.backend.records("pass_requests").size == 4 }
        val created = server.backend.records("pass_requests").last()
        // The employees are sent as person_id 1 then 2.
        assertEquals(listOf(1, 2), created["employees"]!!.jsonArray.map { it.jsonObject.int("person_id") })
        // The due date is tomorrow in the local zone, in ISO yyyy-MM-dd form.
        assertEquals(LocalDate.now().plusDays(1).toString(), created["due_date"]!!.jsonPrimitive.content)
        // Creating the request also clears the staff selection.
        compose.waitUntilGone("Выбрано: 2 сотрудника")
    }

    @Test
    fun listRequestsDownloadTheActAndCancel() {
        openStaff()
        compose.waitForText("Иванов Сергей Петрович")
        compose.onNodeWithText("Заявки").performClick()
        compose.waitForText("Заявка №1")
        compose.onNodeWithText("Заявка №2").assertDoesNotExist()
        compose.onNodeWithText("Заявка №1").performClick()
        compose.waitForText("Скачать акт")
        compose.onNodeWithText("Скачать акт").performClick()
        // The act is saved in pass_acts under the cache directory and named after the request
        // number.
        val act = File(app().cacheDir, "pass_acts/акт_заявка_1.pdf")
        waitFor { act.exists() }
        // A PDF begins with the bytes %PDF, so the first four decoded characters show that the
        // file is a PDF.
        assertTrue(act.readBytes().decodeToString(0, 4) == "%PDF")
        // After saving, the app starts an ACTION_VIEW intent for the file; the test waits for it
        // to be queued before taking it.
        waitFor { shadowOf(app()).peekNextStartedActivity() != null }
        val opened = shadowOf(app()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "application/pdf", opened.action to opened.type)
        compose.onNodeWithText("Отменить заявку").performClick()
        compose.onNodeWithText("Отменить").performClick()
        // Cancelling removes the request record from the backend and the request from the list.
        waitFor { server.backend.records("pass_requests").none { it.int("id") == 1 } }
        compose.waitUntilGone("Заявка №1")
    }
}
