/*
 * A no-argument callback that, when run, sets the shared formMode state to Mode.Edit for the
 * captured employee.
 */
package pw.otk.lk2.feature.staff

import androidx.compose.runtime.MutableState
import pw.otk.lk2.data.staff.Employee

internal class EditEmployeeAction(
    private val employee: Employee,
    private val formMode: MutableState<StaffFormViewModel.Mode?>
) : Function0<Unit> {
    override fun invoke() {
        formMode.value = StaffFormViewModel.Mode.Edit(employee)
    }
}
