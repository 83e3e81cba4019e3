/*
 * Wraps VehicleFormViewModel.setNotes as a (String) -> Unit callback, passing each value
 * unchanged.
 */
package pw.otk.lk2.feature.cars.vehicleform

class NotesSetter(
    private val viewModel: VehicleFormViewModel
) : (String) -> Unit {
    override fun invoke(notes: String) {
        viewModel.setNotes(notes)
    }
}
