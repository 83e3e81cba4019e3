/*
 * Dropdown menu entry that closes its menu and passes the given request to the caller's edit
 * callback.
 */
package pw.otk.lk2.feature.cars.details

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import pw.otk.lk2.R
import pw.otk.lk2.data.cars.EntryRequest

@Composable
fun ColumnScope.CarDetailsEditMenuItem(
    req: EntryRequest,
    menuOpen: MutableState<Boolean>,
    onEdit: (EntryRequest) -> Unit,
) {
    // menuOpen is set to false before onEdit is called, so the menu closes whatever the callback
    // does; the icon has no content description because the text label already names the action.
    DropdownMenuItem(
        text = { Text(stringResource(R.string.editor_item_edit)) },
        leadingIcon = { Icon(Icons.Outlined.Edit, contentDescription = null) },
        onClick = {
            menuOpen.value = false
            onEdit(req)
        },
    )
}
