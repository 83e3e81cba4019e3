/*
 * Adapts SettingsViewModel.setLastName to a (String) -> Unit function, passing each string
 * straight through.
 */
package pw.otk.lk2.feature.settings

internal class SetLastName(private val viewModel: SettingsViewModel) : (String) -> Unit {
    override fun invoke(v: String) = viewModel.setLastName(v)
}
