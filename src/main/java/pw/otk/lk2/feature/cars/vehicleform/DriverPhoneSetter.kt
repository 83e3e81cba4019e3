/*
 * Wraps VehicleFormViewModel.setDriverPhone as a (String) -> Unit callback, passing each value
 * unchanged.
 */
package pw.otk.lk2.feature.cars.vehicleform

class DriverPhoneSetter(
    private val viewModel: VehicleFormViewModel
) : (String) -> Unit {
    override fun invoke(phone: String) {
        viewModel.setDriverPhone(phone)
    }
}
