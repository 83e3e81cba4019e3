/*
 * Shows the stats strip with padding. The total is the size of the passed-in employees list, while
 * the active and dismissed counts come from the view model's repo.
 */
package pw.otk.lk2.feature.staff

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import pw.otk.lk2.data.staff.Employee

@Composable
internal fun StaffListStatsItem(
    viewModel: StaffListViewModel,
    employees: State<List<Employee>>
) {
    // Reading employees.value during composition makes this item recompose when that list state
    // changes.
    StatsStrip(
        total = employees.value.size,
        active = viewModel.repo.activeCount,
        dismissed = viewModel.repo.dismissedCount,
        modifier = Modifier
            .padding(horizontal = 20.dp)
            .padding(bottom = 14.dp)
    )
}
