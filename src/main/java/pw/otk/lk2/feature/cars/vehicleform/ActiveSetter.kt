/*
 * Wraps VehicleFormViewModel.setIsActive as a reusable (Boolean) -> Unit callback object.
 */
package pw.otk.lk2.feature.cars.vehicleform

class ActiveSetter(
    private val viewModel: VehicleFormViewModel
) : (Boolean) -> Unit {
    override fun invoke(active: Boolean) {
        viewModel.setIsActive(active)
    }
}
