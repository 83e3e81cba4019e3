/*
 * Shows the filter row with fixed padding and connects it to the view model. Filter changes go to
 * setFilter through StaffListFilterSetterReference. The select-all action depends on the caller's
 * allSelected flag and filtered list.
 */
package pw.otk.lk2.feature.staff

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import pw.otk.lk2.data.staff.Employee

@Composable
internal fun StaffListFilterItem(
    allSelected: Boolean,
    filtered: List<Employee>,
    viewModel: StaffListViewModel,
    filterState: State<StaffListViewModel.Filter>
) {
    // Select-all works as a toggle. When allSelected is true it clears the whole selection;
    // otherwise it selects only the ids of the currently filtered employees. An empty filtered
    // list gives hasVisible false.
    FilterRow(
        filter = filterState.value,
        allSelected = allSelected,
        hasVisible = filtered.isNotEmpty(),
        onFilterChange = StaffListFilterSetterReference(viewModel),
        onSelectAll = {
            if (allSelected)
                viewModel.clearSelection()
            else
                viewModel.selectAll(filtered.map(Employee::id))
        },
        modifier = Modifier
            .padding(horizontal = 20.dp)
            .padding(bottom = 12.dp)
    )
}
