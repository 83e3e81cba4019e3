package pw.otk.lk2.feature.staff

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import pw.otk.lk2.data.staff.Employee

/**
 * Draws one employee card for the lazy list index, showing its selection state and opening the edit
 * form through formMode.
 */
internal class StaffListItemContent(
    private val items: List<Employee>,
    private val viewModel: StaffListViewModel,
    private val selectedIds: State<Set<Int>>,
    private val formMode: MutableState<StaffFormViewModel.Mode?>
) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must be a valid index into items, or this throws.
        val employee = items[index]
        // Reading selectedIds.value here makes this item recompose whenever the selection set
        // changes.
        val isSelected = selectedIds.value.contains(employee.id)
        // The toggle action is rebuilt only when the view model instance or the employee
        // changes. Otherwise EmployeeCard receives the same remembered instance.
        val onToggleSelect = remember(viewModel, employee) { ToggleEmployeeSelectionAction(viewModel, employee) }
        // The edit action is rebuilt only when the employee changes.
        val onEdit = remember(employee) { EditEmployeeAction(employee, formMode) }
        EmployeeCard(
            employee = employee,
            selected = isSelected,
            onToggleSelect = onToggleSelect,
            onEdit = onEdit,
            modifier = Modifier
                .padding(horizontal = 20.dp)
                .padding(bottom = 8.dp),
        )
    }
}
