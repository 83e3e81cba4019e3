/*
 * Shows one work request read-only and lets the user delete it. The fields come from the passed
 * WorkRequest. The deleting flag and the delete error come from view model flows, so the screen
 * recomposes while a delete runs. Deleting takes two steps: the bottom button only raises a
 * saveable confirm flag, and the dialog's confirm button takes over from there. A non-null error
 * opens a second dialog.
 */
package pw.otk.lk2.feature.work

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import pw.otk.lk2.data.work.WorkRequest
import pw.otk.lk2.feature.visitor.DeleteButton
import pw.otk.lk2.ui.components.OTKFormField
import pw.otk.lk2.ui.components.SheetHeader
import pw.otk.lk2.ui.theme.OTK

@Composable
fun WorkRequestDetailScreen(
    request: WorkRequest,
    onBack: () -> Unit,
    onChanged: () -> Unit,
    viewModel: WorkRequestDetailViewModel = hiltViewModel(),
) {
    val isDeleting by viewModel.isDeleting.collectAsState()
    val deleteError by viewModel.deleteError.collectAsState()
    // rememberSaveable keeps an open confirm dialog open across activity recreation such as
    // rotation; plain remember would drop it.
    val showDeleteConfirm = rememberSaveable { mutableStateOf(false) }
    // The first color of the pair is the badge text and the second is the badge background.
    val (statusInk, statusSoft) = statusColors(request.status)

    Column(modifier = Modifier.fillMaxSize().background(OTK.bg)) {
        SheetHeader(onBack) {
            // With no title this falls back to the number, e.g. id 42 gives "Заявка №42". The
            // title takes the width the status badge leaves.
            Text(request.title ?: "Заявка №${request.id}", modifier = Modifier.weight(1f), color = OTK.ink,
                fontSize = 14.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.15).sp, maxLines = 1)
            Box(Modifier.clip(RoundedCornerShape(6.dp)).background(statusSoft).padding(horizontal = 8.dp, vertical = 4.dp)) {
                Text(request.statusLabel, color = statusInk, fontSize = 10.5.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.3.sp)
            }
        }
        HorizontalDivider(color = OTK.line)

        // weight(1f) gives this scrolling area all the height between the header and the bottom
        // bar, so the delete button stays pinned.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            DetailField("ОФИС", request.office ?: request.property_name)
            DetailField("КАТЕГОРИЯ", request.category_name)
            DetailField("ОПИСАНИЕ", request.description)
            DetailField("ПОДАНА", formatDateTime(request.created_at))
            DetailField("ЖЕЛАЕМАЯ ДАТА", formatDateTime(request.desired_date))
            // Optional dates go through ?.let, so formatDateTime only sees a value and a missing
            // date hides the field.
            DetailField("ЗАПЛАНИРОВАНО", request.scheduled_date?.let { formatDateTime(it) })
            DetailField("ВЫПОЛНЕНО", request.completed_at?.let { formatDateTime(it) })
            DetailField("ПРИЧИНА ОТКАЗА", request.reject_reason)
            // Nulls are dropped, then empty strings, and the rest go one per line; if nothing is
            // left, ifEmpty turns "" into null and the field hides. Example: name "A", phone null,
            // email "" gives just "A".
            DetailField("КОНТАКТ", listOfNotNull(request.contact_name, request.contact_phone, request.contact_email)
                .filter { it.isNotEmpty() }.joinToString("\n").ifEmpty { null })
        }

        HorizontalDivider(color = OTK.line)
        Box(Modifier.padding(horizontal = 20.dp, vertical = 14.dp)) {
            // The button is disabled while a delete runs, so the confirm dialog can't be reopened
            // mid-delete.
            DeleteButton(enabled = !isDeleting, onClick = { showDeleteConfirm.value = true })
        }
    }

    if (showDeleteConfirm.value) {
        // The confirm button gets the flag's state holder itself, not its value.
        AlertDialog(
            onDismissRequest = { showDeleteConfirm.value = false },
            confirmButton = { DeleteConfirmButton(showDeleteConfirm, viewModel, request, onChanged) },
            dismissButton = { TextButton(onClick = { showDeleteConfirm.value = false }) { Text("Отмена") } },
            title = { Text("Удалить заявку?") },
            text = { Text("Заявка на работы будет удалена.") },
        )
    }

    if (deleteError != null) {
        // deleteError is a delegated property that Kotlin cannot smart-cast, hence the ?: "".
        // Dismiss and OK share one callback built from the view model.
        AlertDialog(
            onDismissRequest = ClearErrorReference(viewModel),
            confirmButton = { TextButton(onClick = ClearErrorReference(viewModel)) { Text("OK") } },
            title = { Text("Ошибка") },
            text = { Text(deleteError ?: "") },
        )
    }
}

/** A labelled value; left out when there is no value. */
@Composable
private fun DetailField(label: String, value: String?) {
    // This covers both null and "", so an empty value leaves no bare label.
    if (value.isNullOrEmpty()) return
    OTKFormField(label) {
        Text(value, color = OTK.ink, fontSize = 15.sp)
    }
}
