/*
 * Wraps VehicleFormViewModel.setModel as a (String) -> Unit callback, passing each value
 * unchanged.
 */
package pw.otk.lk2.feature.cars.vehicleform

class ModelSetter(
    private val viewModel: VehicleFormViewModel
) : (String) -> Unit {
    override fun invoke(model: String) {
        viewModel.setModel(model)
    }
}
