/*
 * Adapts the view model's setBrand into a one-string function value, passing the argument through
 * unchanged.
 */
package pw.otk.lk2.feature.cars.form

class CarRequestFormSetBrand(
    private val viewModel: CarRequestFormViewModel,
) : (String) -> Unit {
    override fun invoke(brand: String) {
        viewModel.setBrand(brand)
    }
}
