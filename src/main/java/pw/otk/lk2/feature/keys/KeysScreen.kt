/*
 * Renders the keys screen by collecting the view model's tenant list, loading flag, load error,
 * in-progress deletion id, delete error and current tenant id as Compose state. From these it
 * shows a spinner, an error with retry, an empty notice, or one card for every unit of every
 * tenant. Each card lists recipients with a remove button that calls the model's deleteRecipient,
 * plus an add row that opens a picker sheet for that unit. Two local flags, pickerUnit and
 * showLog, drive two modal bottom sheets. A failed deletion stays on screen as an alert dialog
 * while deleteError is non-null.
 */
package pw.otk.lk2.feature.keys

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ListAlt
import androidx.compose.material.icons.outlined.Cancel
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.MeetingRoom
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.PersonOff
import androidx.compose.material.icons.outlined.VpnKey
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import pw.otk.lk2.data.keys.KeyRecipient
import pw.otk.lk2.data.keys.KeyUnit
import pw.otk.lk2.ui.theme.OTK

/**
 * Entry composable. The model defaults to hiltViewModel(), so callers normally pass nothing and
 * get the instance scoped to the current navigation destination.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun KeysScreen(model: KeysViewModel = hiltViewModel()) {
    // Each collectAsState turns a model flow into state, so any emission recomposes the screen and
    // the when branches below are re-evaluated.
    val tenants by model.tenantData.collectAsState()
    val isLoading by model.isLoading.collectAsState()
    val error by model.error.collectAsState()
    val deletingId by model.deletingId.collectAsState()
    val deleteError by model.deleteError.collectAsState()
    val currentTenantId by model.currentTenantId.collectAsState()

    // This is the unit whose picker sheet is open, and null means no sheet. Being in remember, it
    // survives recomposition but is lost when the screen leaves composition.
    var pickerUnit by remember { mutableStateOf<KeyUnit?>(null) }
    var showLog by remember { mutableStateOf(false) }

    // Keyed on currentTenantId, so load runs on first composition and the effect restarts every
    // time the tenant id changes.
    LaunchedEffect(currentTenantId) { model.load() }

    // The scroll sits on the outer Column, so the header and the cards scroll together. The card
    // list is a plain Column, not a lazy list, so every card is composed at once.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(OTK.bg)
            .verticalScroll(rememberScrollState())
            .padding(top = 16.dp, bottom = 24.dp)
    ) {
        Header(onLogClick = { showLog = true })

        // Branch order matters. The spinner and error views only replace content while tenants is
        // empty. For example, isLoading true with two tenants already loaded falls through to the
        // else branch, and the cards stay visible.
        when {
            isLoading && tenants.isEmpty() ->
                Box(Modifier.fillMaxWidth().padding(top = 48.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(Modifier.size(24.dp), color = OTK.ink)
                }
            // error is a delegated state property, so it is not smart-cast after the null check,
            // and the elvis supplies a non-null String. Retry calls the same load as the effect.
            error != null && tenants.isEmpty() -> ErrorState(error ?: "") { model.load() }
            // This branch is reached only when tenants is empty, isLoading is false and error is
            // null.
            tenants.isEmpty() -> EmptyState()
            else -> {
                Column(
                    modifier = Modifier.padding(top = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // Units of all tenants are flattened into one list with no tenant heading, in
                    // tenant order and then unit order.
                    for (tenant in tenants) {
                        for (unit in tenant.units) {
                            UnitCard(
                                unit = unit,
                                deletingId = deletingId,
                                onDelete = { model.deleteRecipient(it.recipient_id) },
                                onPick = { pickerUnit = unit },
                                modifier = Modifier.padding(horizontal = 20.dp),
                            )
                        }
                    }
                }
            }
        }
    }

    // The dialog shows while deleteError is non-null. Both dismissing it and pressing OK use
    // ClearDeleteErrorAction(model), so the two paths behave the same.
    if (deleteError != null) {
        AlertDialog(
            onDismissRequest = ClearDeleteErrorAction(model),
            confirmButton = { TextButton(onClick = ClearDeleteErrorAction(model)) { Text("ОК") } },
            title = { Text("Ошибка") },
            text = { Text(deleteError ?: "") },
        )
    }

    // Key-person picker
    pickerUnit?.let { u ->
        val tid = currentTenantId
        // The sheet is composed only when a tenant id exists. If currentTenantId is null,
        // pickerUnit stays set and the sheet appears as soon as an id arrives.
        if (tid != null) {
            // skipPartiallyExpanded opens the sheet straight to full height. A swipe or scrim
            // dismissal clears pickerUnit just as the sheet's own onClose does.
            ModalBottomSheet(
                onDismissRequest = { pickerUnit = null },
                sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
                shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
                containerColor = OTK.bg,
            ) {
                // Content is anchored at the top-start of the box, so the picker lays out from the
                // sheet's top edge.
                Box(modifier = Modifier.fillMaxSize().fillMaxHeight(0.95f), contentAlignment = Alignment.TopStart) {
                    KeyPersonPickerSheet(
                        unit = u,
                        tenantId = tid,
                        onClose = { pickerUnit = null },
                    )
                }
            }
        }
    }

    // The log sheet uses the same sheet settings as the picker but does not depend on a tenant id.
    // Both showLog paths, dismissal and onClose, set it back to false.
    if (showLog) {
        ModalBottomSheet(
            onDismissRequest = { showLog = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
            containerColor = OTK.bg,
        ) {
            Box(modifier = Modifier.fillMaxSize().fillMaxHeight(0.95f), contentAlignment = Alignment.TopStart) {
                KeysLogScreen(onClose = { showLog = false })
            }
        }
    }
}

/**
 * Header with a two-line title on the left and a square button on the right that opens the key log
 * sheet.
 */
@Composable
private fun Header(onLogClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 20.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) gives the title column all remaining width, which pins the 40dp log button to
        // the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text("КЛЮЧИ", color = OTK.muted, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 1.2.sp)
            Spacer(Modifier.height(2.dp))
            Text("Списки на ключи", color = OTK.ink, fontSize = 26.sp, fontWeight = FontWeight.Bold, letterSpacing = (-0.7).sp)
        }
        // clip comes before background and clickable, so both the fill and the press ripple follow
        // the 12dp rounded corners.
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(OTK.surface)
                .border(1.dp, OTK.line, RoundedCornerShape(12.dp))
                .clickable(onClick = onLogClick),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.AutoMirrored.Outlined.ListAlt, contentDescription = null, modifier = Modifier.size(17.dp), tint = OTK.ink)
        }
    }
}

/**
 * One card per unit, with three parts separated by dividers: the name and optional address, then
 * the recipient rows or a placeholder, then the add row. The delete callback passes the whole
 * recipient up, and the caller extracts its id.
 */
@Composable
private fun UnitCard(
    unit: KeyUnit,
    deletingId: Int?,
    onDelete: (KeyRecipient) -> Unit,
    onPick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(OTK.surface)
            .border(1.dp, OTK.line, RoundedCornerShape(16.dp)),
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp).padding(top = 14.dp, bottom = 12.dp)) {
            Text(unit.property_unit_name, color = OTK.ink, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.2).sp)
            val address = unit.property_unit_address
            // isNullOrEmpty hides the address row, including its pin icon, for both null and an
            // empty string.
            if (!address.isNullOrEmpty()) {
                Spacer(Modifier.height(3.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Outlined.LocationOn, contentDescription = null, modifier = Modifier.size(11.dp), tint = OTK.soft)
                    Spacer(Modifier.size(4.dp))
                    Text(address, color = OTK.muted, fontSize = 12.sp)
                }
            }
        }
        HorizontalDivider(color = OTK.line)
        // With no recipients, a single placeholder row stands in for the list, so the card keeps
        // the same three-part shape.
        if (unit.recipients.isEmpty()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Outlined.PersonOff, contentDescription = null, modifier = Modifier.size(13.dp), tint = OTK.soft)
                Spacer(Modifier.size(8.dp))
                Text("Нет сотрудников в списке", color = OTK.muted, fontSize = 13.sp)
            }
        } else {
            unit.recipients.forEachIndexed { index, r ->
                val isDeleting = deletingId != null && deletingId == r.recipient_id
                RecipientRow(recipient = r, isDeleting = isDeleting, onDelete = { onDelete(r) })
                // Dividers go only between rows. With three recipients, indices 0 and 1 get an
                // inset divider and index 2 gets none, because the full-width divider below
                // follows it.
                if (index < unit.recipients.size - 1) {
                    HorizontalDivider(modifier = Modifier.padding(start = 14.dp), color = OTK.line)
                }
            }
        }
        HorizontalDivider(color = OTK.line)
        // clickable is applied before padding, so the tap target includes the 12dp vertical
        // padding as well as the icon and text.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onPick)
                .padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
        ) {
            Icon(Icons.Outlined.VpnKey, contentDescription = null, modifier = Modifier.size(14.dp), tint = OTK.ink)
            Spacer(Modifier.size(6.dp))
            Text("Добавить сотрудника", color = OTK.ink, fontSize = 14.sp, fontWeight = FontWeight.Medium, letterSpacing = (-0.1).sp)
        }
    }
}

/**
 * While isDeleting is true, the cancel button is replaced by a spinner, so that row offers no
 * delete tap until deletingId changes.
 */
@Composable
private fun RecipientRow(recipient: KeyRecipient, isDeleting: Boolean, onDelete: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.size(32.dp).clip(CircleShape).background(OTK.surfaceAlt),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Outlined.Person, contentDescription = null, modifier = Modifier.size(13.dp), tint = OTK.soft)
        }
        Spacer(Modifier.size(10.dp))
        Column(modifier = Modifier.weight(1f)) {
            // maxLines = 2 limits long names to two lines so the row height stays bounded.
            Text(recipient.fio, color = OTK.ink, fontSize = 14.sp, fontWeight = FontWeight.Medium, maxLines = 2)
            // The fixed prefix is concatenated with formattedDate as supplied by KeyRecipient,
            // with no further formatting here.
            Text("добавлен " + recipient.formattedDate, color = OTK.soft, fontSize = 11.sp)
        }
        if (isDeleting) {
            CircularProgressIndicator(Modifier.size(18.dp), color = OTK.soft, strokeWidth = 2.dp)
        } else {
            Box(
                modifier = Modifier.size(28.dp).clip(CircleShape).clickable(onClick = onDelete),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Outlined.Cancel, contentDescription = null, modifier = Modifier.size(20.dp), tint = OTK.soft)
            }
        }
    }
}

/**
 * Shown after a load that finished without error but with no tenants. The text says the keys-list
 * feature is not activated for the organisation.
 */
@Composable
private fun EmptyState() {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 60.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Icon(Icons.Outlined.MeetingRoom, contentDescription = null, modifier = Modifier.size(40.dp), tint = OTK.soft)
        Text("Нет данных", color = OTK.ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        Text("Функция «Списки на ключи» не активирована для вашей организации", color = OTK.muted, fontSize = 13.sp)
    }
}

/**
 * Displays the model's error message as is, below a fixed heading. The retry button invokes the
 * supplied callback, which here reloads through the model.
 */
@Composable
private fun ErrorState(message: String, onRetry: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Icon(Icons.Outlined.WarningAmber, contentDescription = null, modifier = Modifier.size(36.dp), tint = OTK.warn)
        Text("Не удалось загрузить", color = OTK.ink, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Text(message, color = OTK.muted, fontSize = 13.sp)
        TextButton(onClick = onRetry) { Text("Повторить") }
    }
}
