/*
 * Wraps SettingsViewModel.clearProfileSuccess as a no-argument function value, with each call
 * forwarded unchanged.
 */
package pw.otk.lk2.feature.settings

internal class ClearProfileSuccess(private val viewModel: SettingsViewModel) : () -> Unit {
    override fun invoke() = viewModel.clearProfileSuccess()
}
