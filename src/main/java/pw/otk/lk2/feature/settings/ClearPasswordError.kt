/*
 * Wraps SettingsViewModel.clearPasswordError as a no-argument function value, with each call
 * forwarded unchanged.
 */
package pw.otk.lk2.feature.settings

internal class ClearPasswordError(private val viewModel: SettingsViewModel) : () -> Unit {
    override fun invoke() = viewModel.clearPasswordError()
}
