/*
 * Lets the user hand one employee pass over to another person and confirm the hand-over. The
 * screen asks the model to load candidates once. It then draws, from the model's flows, either a
 * spinner, the load error or the candidate list, with a small header spinner while a transfer
 * runs. The candidate picked in the list is held in local state and opens a confirmation dialog;
 * that dialog's confirm button is TransferButton, which gets the pass, the employee id and the
 * close callback. A second dialog shows the transfer error until the model clears it.
 */
package pw.otk.lk2.feature.passrequest

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import pw.otk.lk2.data.staff.EmployeePass
import pw.otk.lk2.data.staff.TransferTarget
import pw.otk.lk2.ui.components.SheetHeader
import pw.otk.lk2.ui.theme.OTK

@Composable
fun PassTransferScreen(
    pass: EmployeePass,
    employeeId: Int,
    onClose: () -> Unit,
    model: PassTransferViewModel = hiltViewModel(),
) {
    // Keyed on Unit, so loading starts once when the screen enters composition and not again on
    // recomposition.
    LaunchedEffect(Unit) { model.load() }
    val targets by model.targets.collectAsState()
    val isLoading by model.isLoading.collectAsState()
    val isTransferring by model.isTransferring.collectAsState()
    val loadError by model.loadError.collectAsState()
    val transferError by model.transferError.collectAsState()
    // The candidate awaiting confirmation; null hides the confirmation dialog below. It is handed
    // to transferItems and TransferButton, and the dialog's dismiss and cancel reset it to null.
    val pendingTarget = remember { mutableStateOf<TransferTarget?>(null) }

    Column(Modifier.fillMaxSize().background(OTK.bg).statusBarsPadding()) {
        SheetHeader(onClose) {
            Column(Modifier.weight(1f)) {
                Text("Передача пропуска", fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = OTK.ink, letterSpacing = (-0.15).sp)
                Spacer(Modifier.height(2.dp))
                Text("Пропуск ${pass.code}", fontSize = 12.sp, color = OTK.muted)
            }
            if (isTransferring) CircularProgressIndicator(Modifier.size(18.dp), color = OTK.ink, strokeWidth = 2.dp)
        }
        HorizontalDivider(color = OTK.line)
        // Order matters here. The full spinner appears only while loading with no targets yet, so
        // a reload keeps the current list on screen. The error is shown only once that case is
        // past, and otherwise the list is drawn, even when it is empty.
        when {
            isLoading && targets.isEmpty() -> Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(Modifier.size(24.dp), color = OTK.ink, strokeWidth = 2.5.dp)
            }
            // The elvis is needed because a delegated property cannot be smart-cast, even right
            // after the null check.
            loadError != null -> Text(loadError ?: "", Modifier.padding(20.dp), color = OTK.danger, fontSize = 14.sp)
            else -> LazyColumn(Modifier.fillMaxSize()) { transferItems(targets, model, pendingTarget) }
        }
    }

    pendingTarget.value?.let { target ->
        AlertDialog(
            onDismissRequest = { pendingTarget.value = null },
            title = { Text("Передать пропуск?") },
            text = { Text("Пропуск ${pass.code} перейдёт к: ${target.fullName}") },
            confirmButton = {
                TransferButton(model, pass, employeeId, target, onClose, pendingTarget) { Text("Передать") }
            },
            dismissButton = { TextButton(onClick = { pendingTarget.value = null }) { Text("Отмена") } },
        )
    }

    // Dismissing and OK both use clearTransferErrorAction(model), so the dialog stays until that
    // action resets the error flow.
    if (transferError != null) {
        AlertDialog(
            onDismissRequest = clearTransferErrorAction(model),
            title = { Text("Ошибка") },
            text = { Text(transferError ?: "") },
            confirmButton = { TextButton(onClick = clearTransferErrorAction(model)) { Text("OK") } },
        )
    }
}

@Composable
internal fun TargetRow(target: TransferTarget, showTenant: Boolean, onClick: () -> Unit) {
    // clickable comes before padding, so the padded margin is part of the tap area.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Takes the first letters of last and first name, and mapNotNull drops an empty part.
        // Example: last_name "Иванов" and first_name "Пётр" give "ИП"; with first_name empty the
        // result is "И", and with both empty the box shows "?".
        val initials = listOf(target.last_name, target.first_name).mapNotNull { it.firstOrNull() }.joinToString("").uppercase()
        Box(
            Modifier.size(40.dp).clip(RoundedCornerShape(12.dp)).background(OTK.surfaceAlt),
            contentAlignment = Alignment.Center,
        ) { Text(initials.ifEmpty { "?" }, color = OTK.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold) }
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(target.fullName, color = OTK.ink, fontSize = 14.sp, fontWeight = FontWeight.Medium, maxLines = 1)
            // The tenant line appears only when the caller asks for it and the target has a
            // tenant_name.
            if (showTenant) target.tenant_name?.let { Text(it, color = OTK.muted, fontSize = 12.sp, maxLines = 1) }
        }
    }
}
