/*
 * Checks the car form view models directly, taking them from MainActivity after signing in to
 * tenant 1 against BackendRule's stub backend. Setters for plate, region and comment change their
 * own values at once, and the tests assert those values directly. Derived flags such as ruValid,
 * plateReady, canProceed and step are awaited with waitFor, which runs the main looper until they
 * change. The last test calls the plate formatting and mode inference functions with no activity.
 */
package pw.otk.lk2.feature.cars

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pw.otk.lk2.BackendRule
import pw.otk.lk2.MainActivity
import pw.otk.lk2.Users
import pw.otk.lk2.data.cars.Entrance
import pw.otk.lk2.data.cars.EntryPurpose
import pw.otk.lk2.data.cars.PlateMode
import pw.otk.lk2.data.cars.inferPlateMode
import pw.otk.lk2.feature.cars.form.CarRequestFormViewModel
import pw.otk.lk2.feature.cars.form.formatRuPlateRawAsDisplay
import pw.otk.lk2.feature.cars.vehicleform.VehicleFormViewModel
import pw.otk.lk2.launchApp
import pw.otk.lk2.signIn
import pw.otk.lk2.waitFor

/** The rules the car forms rest on, on the activity's own view models. */
@RunWith(RobolectricTestRunner::class)
class CarRulesTest {
    @get:Rule val server = BackendRule()
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Signs in before launch, so the activity starts with a session for tenant 1, then returns the
     * view model of type T held by that activity's ViewModelStore.
     */
    private inline fun <reified T : ViewModel> vm(): T {
        signIn(Users.TWO_TENANTS, tenantId = 1)
        lateinit var activity: MainActivity
        launchApp().onActivity { activity = it }
        return ViewModelProvider(activity)[T::class.java]
    }

    @Test
    fun plateNormalisationRuPatternRegionDigitsAndCustomLength() {
        val vm = vm<CarRequestFormViewModel>()
        // Traced: "a 123 bc7" is upper-cased, its Latin a, b and c become the matching Cyrillic
        // letters, the spaces go and the trailing 7 is not kept, which leaves six characters.
        vm.setPlateRaw("a 123 bc7")
        assertEquals("А123ВС", vm.plate.value)
        // The region keeps only digits, at most three of them, so "7a7 79" becomes "777".
        vm.setPlateRegion("7a7 79")
        assertEquals("777", vm.plateRegion.value)
        compose.waitFor("valid RU plate") { vm.ruValid.value }
        // A one-digit region makes the plate invalid, and two digits make it valid again.
        vm.setPlateRegion("7")
        compose.waitFor("region too short") { !vm.ruValid.value }
        vm.setPlateRegion("77")
        compose.waitFor("valid again") { vm.ruValid.value }
        // Ф is not one of the letters the RU pattern accepts.
        vm.setPlateRaw("Ф123ВС")
        compose.waitFor("letter outside the pattern") { !vm.ruValid.value }
        vm.setPlateMode(PlateMode.Custom)
        vm.setPlateRaw("x")
        compose.waitFor("one character is not enough") { !vm.plateReady.value }
        // In custom mode the text is upper-cased with hyphens kept and cut to its first 16
        // characters.
        vm.setPlateRaw("ab-1234567890-cdef")
        assertEquals("AB-1234567890-CD", vm.plate.value)
        compose.waitFor("custom plate ready") { vm.plateReady.value }
    }

    @Test
    fun stepTwoNeedsPurposeAndEntranceAndCommentIsCapped() {
        val vm = vm<CarRequestFormViewModel>()
        // Step 2 starts with no entrance chosen, so canProceed stays false until one is set.
        vm.nextStep()
        vm.setSelectedPurpose(EntryPurpose("guest", "Гостевое место"))
        compose.waitFor("step 2") { vm.step.value == 2 }
        assertFalse(vm.canProceed.value)
        vm.setSelectedEntrance(Entrance(1, 1, "КПП-1", is_active = 1))
        compose.waitFor("purpose and entrance") { vm.canProceed.value }
        // A 300-character comment is cut to 240 characters.
        vm.setComment("x".repeat(300))
        assertEquals(240, vm.comment.value.length)
    }

    @Test
    fun vehicleFormNeedsBrandThenAnEntrance() {
        val vm = vm<VehicleFormViewModel>()
        vm.setPlateRaw("a001aa")
        vm.setPlateRegion("77")
        // A brand of only spaces counts as empty, so a ready plate alone does not allow the next
        // step.
        vm.setBrand("  ")
        compose.waitFor("plate ready") { vm.plateReady.value }
        assertFalse(vm.canProceed.value)
        vm.setBrand("Lada")
        compose.waitFor("brand given") { vm.canProceed.value }
        vm.nextStep()
        compose.waitFor("step 2 without entrances") { vm.step.value == 2 && !vm.canProceed.value }
        // The first toggle adds entrance 1 and the second removes it, which sets canProceed back
        // to false.
        vm.toggleEntrance(1)
        compose.waitFor("an entrance") { vm.canProceed.value }
        vm.toggleEntrance(1)
        compose.waitFor("none again") { !vm.canProceed.value }
    }

    @Test
    fun plateDisplayAndInferredMode() {
        // Display output groups a raw plate as letter, digits, letters and shows only the groups
        // present. The third case shows that only one region character follows the letters.
        assertEquals("А 123 ВС", formatRuPlateRawAsDisplay("А123ВС"))
        assertEquals("А 12", formatRuPlateRawAsDisplay("А12"))
        assertEquals("А 123 ВС7", formatRuPlateRawAsDisplay("А123ВС777"))
        // Inference accepts lower case, spaces and Latin look-alikes as RU, but a one-digit region
        // or a plate that starts with digits gives Custom.
        assertEquals(PlateMode.Ru, inferPlateMode("а 123 вс 77"))
        assertEquals(PlateMode.Ru, inferPlateMode("A123BC777"))
        assertEquals(PlateMode.Custom, inferPlateMode("1234AB-7"))
        assertEquals(PlateMode.Custom, inferPlateMode("А123ВС7"))
    }
}
