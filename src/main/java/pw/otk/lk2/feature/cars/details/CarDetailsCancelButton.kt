/*
 * Confirm button for the cancel dialog: it hides the dialog and asks the view model to delete the
 * request being shown.
 */
package pw.otk.lk2.feature.cars.details

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import pw.otk.lk2.R

@Composable
fun CarDetailsCancelButton(
    showCancelConfirm: MutableState<Boolean>,
    viewModel: CarDetailsViewModel,
    onClose: () -> Unit,
) {
    // The dialog is hidden right away, but onClose is run later and only if the delete call
    // completes without throwing.
    TextButton(
        onClick = {
            showCancelConfirm.value = false
            viewModel.cancel(onClose)
        },
    ) {
        Text(stringResource(R.string.details_action_cancel))
    }
}
