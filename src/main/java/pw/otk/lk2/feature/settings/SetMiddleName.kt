/*
 * Adapts SettingsViewModel.setMiddleName to a (String) -> Unit function, passing each string
 * straight through.
 */
package pw.otk.lk2.feature.settings

internal class SetMiddleName(private val viewModel: SettingsViewModel) : (String) -> Unit {
    override fun invoke(v: String) = viewModel.setMiddleName(v)
}
