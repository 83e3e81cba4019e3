/*
 * Drives the Cars tab end to end under Robolectric. Most tests sign in as the seed user with two
 * tenants, launch MainActivity, open the tab by its label and then act only through the UI. They
 * check either the texts on screen or the records the stub backend has stored. Submissions finish
 * asynchronously, so checks on stored data first poll with waitFor, and request-form steps wait on
 * CarRequestFormViewModel.canProceed before each next tap. The vehicle tests follow the same path
 * but switch to the tab's list view first.
 */
package pw.otk.lk2.feature.cars

import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import backend.str
import java.time.LocalDate
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pw.otk.lk2.BackendRule
import pw.otk.lk2.MainActivity
import pw.otk.lk2.Users
import pw.otk.lk2.data.cars.EntryRequest
import pw.otk.lk2.data.cars.EntryRequestStatus
import pw.otk.lk2.feature.cars.details.CarDetailsScreen
import pw.otk.lk2.feature.cars.form.CarRequestFormViewModel
import pw.otk.lk2.inTimeZone
import pw.otk.lk2.launchApp
import pw.otk.lk2.signIn
import pw.otk.lk2.waitFor
import pw.otk.lk2.waitForText
import pw.otk.lk2.waitUntilGone

/** The Cars tab's jobs, through MainActivity's tab bar for tenant 1 (entry requests and its own vehicle list). */
@RunWith(RobolectricTestRunner::class)
class CarsTest {
    /**
     * Each test works against its own backend records, so records created by one test are not seen
     * by the next.
     */
    @get:Rule val server = BackendRule()
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Set by openCars through onActivity and used to reach the activity-scoped view models.
     */
    private lateinit var activity: MainActivity

    /**
     * The session exists before launch, so the activity opens straight into the tabbed shell.
     * Tenant 1 is the default, and tenant 2 is used for the read-only list.
     */
    private fun openCars(tenantId: Int = 1) {
        signIn(Users.TWO_TENANTS, tenantId)
        launchApp().onActivity { activity = it }
        compose.waitForText("Авто")
        click("Авто")
        compose.waitForText("Заявки на въезд")
    }

    /**
     * Matches backend records of one kind whose field holds the given primitive text; a record
     * without that field gives null and is left out.
     */
    private fun stored(kind: String, key: String, value: String) =
        server.backend.records(kind).filter { it[key]?.jsonPrimitive?.content == value }

    /**
     * Finds a text field by the placeholder drawn inside it. The unmerged tree is needed because
     * the placeholder is a separate descendant node only there.
     */
    private fun field(hint: String) = compose.onNode(hasSetTextAction() and hasAnyDescendant(hasText(hint)), useUnmergedTree = true)

    /**
     * Takes the last clickable node with the text, so a label shown more than once still resolves
     * to a single node.
     */
    private fun click(text: String) = compose.onAllNodes(hasText(text) and hasClickAction()).onLast().performClick()

    private fun nextWhenReady() {
        val vm = ViewModelProvider(activity)[CarRequestFormViewModel::class.java]
        // Waiting on canProceed makes the tap land only after the step's inputs have been
        // accepted.
        compose.waitFor("step ready") { vm.canProceed.value }
        click("Далее")
    }

    private fun openDetails(plate: String) {
        compose.waitForText(plate)
        compose.onNodeWithText(plate).performClick()
        // The status heading shows that the details screen is open.
        compose.waitForText("СТАТУС ОБРАБОТКИ")
    }

    @Test
    fun listsAndSearchesEntryRequests() {
        openCars()
        compose.waitForText("В456ОР77")
        compose.onNodeWithText("Toyota Camry", substring = true).assertExists()
        // A lower-case query still matches the request whose brand holds the same word
        // capitalised, so the search ignores case and the other plate disappears.
        field("Номер, ФИО, ID заявки").performTextInput("газель")
        compose.waitUntilGone("А123ВС777")
        compose.onNodeWithText("В456ОР77").assertExists()
    }

    @Test
    fun archivePagesByTotalCount() {
        openCars()
        click("Архив")
        val repo = ViewModelProvider(activity)[EntryRequestsListViewModel::class.java].repo
        // The first page brings 500 of the 520 requests in the total; scrolling the list toward
        // its end makes the screen fetch the remaining 20.
        compose.waitFor("first archive page") { repo.archiveRequests.value.size == 500 }
        assertEquals(520, repo.archiveTotalCount.value)
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)).performScrollToIndex(502)
        compose.waitFor("second archive page") { repo.archiveRequests.value.size == 520 }
    }

    @Test
    fun createsRequestWithRussianPlateTypedInLatin() = inTimeZone("Europe/Moscow") {
        openCars()
        click("Новая заявка")
        // Latin "a456bc" with region "799" must be stored as "А456ВС799", in Cyrillic letters.
        field("А 000 АА").performTextInput("a456bc")
        field("77").performTextInput("799")
        field("Напр., Toyota Camry").performTextInput("Kia Rio")
        nextWhenReady()
        // The calendar, opened east of UTC, keeps the scheduled day.
        ViewModelProvider(activity)[CarRequestFormViewModel::class.java].toggleDatePicker()
        nextWhenReady()
        click("Отправить заявку")
        compose.waitFor("stored request") { stored("entry_requests", "license_plate", "А456ВС799").isNotEmpty() }
        val r = stored("entry_requests", "license_plate", "А456ВС799").single()
        // LocalDate.now() is read inside inTimeZone, so the expected next day is the Moscow date
        // the form worked with.
        assertEquals(listOf("Kia Rio", LocalDate.now().plusDays(1).toString()), listOf(r.str("brand"), r.str("visit_date")))
    }

    @Test
    fun createsRequestWithCustomPlate() {
        openCars()
        click("Новая заявка")
        click("Нестандартный")
        // Custom mode keeps Latin letters: "ab 1234 cd" is stored as "AB1234CD", upper-cased with
        // the spaces removed.
        field("Напр., 01 A 234 BH").performTextInput("ab 1234 cd")
        nextWhenReady()
        click("Доставка")
        click("КПП-2, двор")
        field("Важное для охраны или ОТК: груз, сопровождающие…").performTextInput("Три коробки")
        nextWhenReady()
        click("Отправить заявку")
        compose.waitFor("stored request") { stored("entry_requests", "license_plate", "AB1234CD").isNotEmpty() }
        val r = stored("entry_requests", "license_plate", "AB1234CD").single()
        // The purpose is stored by its key rather than its label, and the entrance is stored by
        // its id.
        assertEquals(listOf("delivery", "2", "Три коробки"), listOf(r.str("purpose"), r.str("entrance_id"), r.str("notes")))
    }

    @Test
    fun editsRequest() {
        openCars()
        openDetails("В456ОР77")
        // Picks the second clickable node beside the status heading by its position. The tap must
        // reveal the edit action used next, so a change in that row's order breaks this line.
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasText("СТАТУС ОБРАБОТКИ")))[1].performClick()
        click("Изменить заявку")
        // The form is ready once a field holds the request's current brand.
        compose.waitFor("edit form") { compose.onAllNodes(hasSetTextAction() and hasText("Газель")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction() and hasText("Газель")).performTextReplacement("Газель Next")
        // Two steps lead through the unchanged later pages to the save button.
        nextWhenReady()
        nextWhenReady()
        click("Сохранить изменения")
        compose.waitFor("updated request") { stored("entry_requests", "brand", "Газель Next").isNotEmpty() }
        // The plate must stay as it was while only the brand changes.
        assertEquals("В456ОР77", stored("entry_requests", "brand", "Газель Next").single().str("license_plate"))
    }

    @Test
    fun detailsShowAnImpossibleVisitDateAsSent() {
        // The details screen is set directly with no-op callbacks; a date that cannot be a real
        // day must still appear as text.
        val request = EntryRequest(id = 1, license_plate = "А123ВС777", visit_date = "0000-00-00", status = EntryRequestStatus.Pending)
        launchApp().onActivity { it.setContent { CarDetailsScreen(request, {}, {}) } }
        compose.waitForText("0000-00-00")
    }

    @Test
    fun cancelsRequest() {
        openCars()
        openDetails("В456ОР77")
        // performScrollTo brings the button, which sits lower in the scrolling details, into view
        // before the click.
        compose.onNode(hasText("Отменить заявку") and hasClickAction()).performScrollTo().performClick()
        compose.waitForText("Это действие нельзя отменить. Заявку придётся создавать заново.")
        click("Отменить")
        // The request is identified in storage by its notes, so their absence shows that it was
        // deleted; its plate must then leave the list.
        compose.waitFor("deleted request") { stored("entry_requests", "notes", "Доставка мебели в офис 301").isEmpty() }
        compose.waitUntilGone("В456ОР77")
    }

    /**
     * Opens the tab's vehicle list and waits for a vehicle that the chosen tenant owns.
     */
    private fun openVehicles(tenantId: Int = 1, vehicle: String = "Mercedes-Benz E200") {
        openCars(tenantId)
        click("Список")
        compose.waitForText(vehicle)
    }

    @Test
    fun readOnlyListOpensNoForm() {
        // Tenant 2's list is read-only, so tapping a row must not open the edit form.
        openVehicles(tenantId = 2, vehicle = "Lada Vesta")
        compose.onNodeWithText("Lada Vesta").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Изменить автомобиль").assertDoesNotExist()
    }

    @Test
    fun listsAndSearchesVehicles() {
        openVehicles()
        compose.onNodeWithText("Hyundai Porter").assertExists()
        // A lower-case Cyrillic query matches plate Т808ТТ750, which belongs to the vehicle that
        // stays visible.
        field("Номер, марка, модель").performTextInput("т808")
        compose.waitUntilGone("Mercedes-Benz E200")
        compose.onNodeWithText("Skoda Octavia").assertExists()
    }

    @Test
    fun addsVehicle() {
        openVehicles()
        click("Добавить авто")
        field("А 000 АА").performTextInput("k777kk")
        field("77").performTextInput("97")
        field("Напр., Toyota").performTextInput("Lada")
        field("Напр., Camry").performTextInput("Niva")
        click("Далее")
        click("КПП-1, ул. Лесная")
        field("Иванов Иван Иванович").performTextInput("Орлов Пётр")
        click("Добавить автомобиль")
        compose.waitFor("stored vehicle") { stored("vehicles", "license_plate", "К777КК97").isNotEmpty() }
        val v = stored("vehicles", "license_plate", "К777КК97").single()
        // Plate "k777kk" with region "97" becomes "К777КК97", and the chosen entrance is stored as
        // a JSON array of ids, here [1].
        assertEquals(listOf("Lada", "Niva", "Орлов Пётр", "[1]"), listOf(v.str("brand"), v.str("model"), v.str("driver_name"), v["entrance_ids"].toString()))
        compose.waitForText("Lada Niva")
    }

    @Test
    fun editsVehicle() {
        openVehicles()
        compose.onNodeWithText("Mercedes-Benz E200").performClick()
        compose.waitFor("edit form") { compose.onAllNodes(hasSetTextAction() and hasText("E200")).fetchSemanticsNodes().isNotEmpty() }
        // Only the model changes; the second step is passed unchanged before saving.
        compose.onNode(hasSetTextAction() and hasText("E200")).performTextReplacement("E300")
        click("Далее")
        click("Сохранить изменения")
        compose.waitFor("updated vehicle") { stored("vehicles", "model", "E300").isNotEmpty() }
        compose.waitForText("Mercedes-Benz E300")
    }

    @Test
    fun deletesVehicle() {
        openVehicles()
        compose.onNodeWithText("Skoda Octavia").performClick()
        click("Удалить автомобиль")
        click("Удалить")
        // Deletion is checked by the vehicle's plate disappearing from storage.
        compose.waitFor("deleted vehicle") { stored("vehicles", "license_plate", "Т808ТТ750").isEmpty() }
        compose.waitUntilGone("Skoda Octavia")
    }

    @Test
    fun failedVehicleDeleteKeepsTheFormAndShowsTheError() {
        openVehicles()
        compose.onNodeWithText("Skoda Octavia").performClick()
        click("Удалить автомобиль")
        // Stopping the backend between opening the confirmation and confirming makes the delete
        // request fail, so the form must stay open and show the error.
        server.backend.stop()
        click("Удалить")
        compose.waitForText("Ошибка")
        compose.onNodeWithText("Изменить автомобиль").assertExists()
    }
}
