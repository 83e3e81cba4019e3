/*
 * A no-argument callback that flips the captured employee's selection by passing its id to
 * viewModel.toggleSelection.
 */
package pw.otk.lk2.feature.staff

import pw.otk.lk2.data.staff.Employee

internal class ToggleEmployeeSelectionAction(
    private val viewModel: StaffListViewModel,
    private val employee: Employee
) : Function0<Unit> {
    override fun invoke() {
        viewModel.toggleSelection(employee.id)
    }
}
