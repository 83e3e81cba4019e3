/*
 * Wraps SettingsViewModel.clearPasswordSuccess as a no-argument function value, with each call
 * forwarded unchanged.
 */
package pw.otk.lk2.feature.settings

internal class ClearPasswordSuccess(private val viewModel: SettingsViewModel) : () -> Unit {
    override fun invoke() = viewModel.clearPasswordSuccess()
}
