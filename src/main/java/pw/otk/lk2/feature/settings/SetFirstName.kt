/*
 * Adapts SettingsViewModel.setFirstName to a (String) -> Unit function, passing each string
 * straight through.
 */
package pw.otk.lk2.feature.settings

internal class SetFirstName(private val viewModel: SettingsViewModel) : (String) -> Unit {
    override fun invoke(v: String) = viewModel.setFirstName(v)
}
