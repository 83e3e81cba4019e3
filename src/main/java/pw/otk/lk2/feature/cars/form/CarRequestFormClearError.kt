/*
 * Adapts the view model's clearError into a no-argument function value.
 */
package pw.otk.lk2.feature.cars.form

class CarRequestFormClearError(
    private val viewModel: CarRequestFormViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.clearError()
    }
}
