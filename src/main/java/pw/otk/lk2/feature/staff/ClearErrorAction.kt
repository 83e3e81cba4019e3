/*
 * Wraps StaffFormViewModel.clearError as a plain function value for callbacks.
 */
package pw.otk.lk2.feature.staff

internal class ClearErrorAction(private val vm: StaffFormViewModel) : () -> Unit {
    override fun invoke(): Unit = vm.clearError()
}
