/*
 * Adapts SettingsViewModel.setPhone to a (String) -> Unit function, passing each string through
 * unvalidated.
 */
package pw.otk.lk2.feature.settings

internal class SetPhone(private val viewModel: SettingsViewModel) : (String) -> Unit {
    override fun invoke(v: String) = viewModel.setPhone(v)
}
