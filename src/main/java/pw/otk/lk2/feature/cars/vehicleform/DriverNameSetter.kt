/*
 * Wraps VehicleFormViewModel.setDriverName as a (String) -> Unit callback, passing each value
 * unchanged.
 */
package pw.otk.lk2.feature.cars.vehicleform

class DriverNameSetter(
    private val viewModel: VehicleFormViewModel
) : (String) -> Unit {
    override fun invoke(name: String) {
        viewModel.setDriverName(name)
    }
}
