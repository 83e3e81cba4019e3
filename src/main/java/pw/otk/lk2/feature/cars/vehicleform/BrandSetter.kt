/*
 * Wraps VehicleFormViewModel.setBrand as a (String) -> Unit callback, passing each value
 * unchanged.
 */
package pw.otk.lk2.feature.cars.vehicleform

class BrandSetter(
    private val viewModel: VehicleFormViewModel
) : (String) -> Unit {
    override fun invoke(brand: String) {
        viewModel.setBrand(brand)
    }
}
