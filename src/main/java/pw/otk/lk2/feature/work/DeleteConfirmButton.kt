/*
 * Confirm button that clears the showDeleteConfirm flag and then starts the view model's delete
 * for the item.
 */
package pw.otk.lk2.feature.work

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import pw.otk.lk2.R
import pw.otk.lk2.data.work.WorkRequest

@Composable
internal fun DeleteConfirmButton(
    showDeleteConfirm: MutableState<Boolean>,
    viewModel: WorkRequestDetailViewModel,
    item: WorkRequest,
    onDeleted: () -> Unit,
) {
    TextButton(
        onClick = {
            showDeleteConfirm.value = false
            viewModel.delete(item.id, onDeleted)
        },
    ) { Text(stringResource(R.string.action_delete)) }
}
