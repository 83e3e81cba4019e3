/*
 * Function object that forwards each call to the view model's clearDeleteError.
 */
package pw.otk.lk2.feature.keys

/** Reference to [KeysViewModel.clearDeleteError]. */
internal class ClearDeleteErrorAction(private val viewModel: KeysViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearDeleteError()
    }
}
