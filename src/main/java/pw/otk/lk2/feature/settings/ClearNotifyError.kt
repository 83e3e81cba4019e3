/*
 * Wraps SettingsViewModel.clearNotifyError as a no-argument function value that can be passed as a
 * callback.
 */
package pw.otk.lk2.feature.settings

internal class ClearNotifyError(private val viewModel: SettingsViewModel) : () -> Unit {
    override fun invoke() = viewModel.clearNotifyError()
}
