package pw.otk.lk2.feature.staff

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Reads selectedIds, so the spacer recomposes whenever the selection set changes size.
 */
@Composable
internal fun StaffListSpacerItem(
    selectedIds: State<Set<Int>>
) {
    // Leave extra room at the bottom while the selection bar is shown.
    Spacer(Modifier.height(if (selectedIds.value.isEmpty()) 24.dp else 120.dp))
}
