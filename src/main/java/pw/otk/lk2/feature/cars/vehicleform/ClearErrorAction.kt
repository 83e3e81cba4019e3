/*
 * Wraps VehicleFormViewModel.clearError as a no-argument () -> Unit callback object.
 */
package pw.otk.lk2.feature.cars.vehicleform

class ClearErrorAction(
    private val viewModel: VehicleFormViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.clearError()
    }
}
