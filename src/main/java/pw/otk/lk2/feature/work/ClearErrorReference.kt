/*
 * Exposes the view model's clearError as a no-argument function value.
 */
package pw.otk.lk2.feature.work

internal class ClearErrorReference(
    private val viewModel: WorkRequestDetailViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.clearError()
    }
}
