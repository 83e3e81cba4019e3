/*
 * Shows the list header with fixed padding and passes the swipe callback through unchanged. Its
 * add action sets the shared formMode to Mode.Create, asking for the staff form in create mode.
 */
package pw.otk.lk2.feature.staff

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun StaffListHeaderItem(
    onSwipeToRequests: () -> Unit,
    formMode: MutableState<StaffFormViewModel.Mode?>
) {
    Header(
        modifier = Modifier.padding(top = 16.dp, bottom = 14.dp),
        onSwipeToRequests = onSwipeToRequests,
        onAdd = { formMode.value = StaffFormViewModel.Mode.Create }
    )
}
