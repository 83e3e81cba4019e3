/*
 * Wraps the view model's clearError as a no-argument function that resets submitError.
 */
package pw.otk.lk2.feature.passrequest

internal class ClearErrorFunction(private val vm: PassRequestFormViewModel) : Function0<Unit> {
    override fun invoke() {
        vm.clearError()
    }

}
