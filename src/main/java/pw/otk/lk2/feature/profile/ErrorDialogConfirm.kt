package pw.otk.lk2.feature.profile

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/** The error dialog's only button: closes it. */
@Composable
internal fun ErrorDialogConfirm(model: ProfileCompleteViewModel) {
    TextButton(onClick = model::dismissError) { Text("OK") }
}
