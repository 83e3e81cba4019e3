/*
 * Shows one pass request as a full-screen sheet: a header with its number and coloured status
 * chip, a scrolling body of dates, employees and an optional comment, and a fixed bottom bar of
 * actions. Download progress, cancel progress and error text come from the view model's state
 * flows, collected here as Compose state so the screen recomposes when they change. Downloading
 * the act and cancelling both go through the view model; cancelling first needs a confirmation
 * dialog held in local saveable state, and any error the model reports is shown in a separate
 * dialog.
 */
package pw.otk.lk2.feature.passrequest

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Cancel
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.Event
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import pw.otk.lk2.data.staff.PassRequestItem
import pw.otk.lk2.ui.components.SheetHeader
import pw.otk.lk2.ui.theme.OTK

@Composable
fun PassRequestDetailScreen(
    item: PassRequestItem,
    onClose: () -> Unit,
    model: PassRequestDetailViewModel = hiltViewModel(),
) {
    val ctx = LocalContext.current
    // Together with isCancelling, this collected state drives both the spinners and the enabled
    // flags of the bottom buttons.
    val isDownloading by model.isDownloading.collectAsState()
    val isCancelling by model.isCancelling.collectAsState()
    val error by model.error.collectAsState()
    // rememberSaveable keeps the confirmation dialog open across configuration changes such as
    // rotation; it starts closed.
    var showCancelConfirm by rememberSaveable { mutableStateOf(false) }

    Column(Modifier.fillMaxSize().background(OTK.bg).statusBarsPadding()) {
        // Header
        SheetHeader(onClose) {
            Column(Modifier.weight(1f)) {
                Text(
                    "Заявка №${item.id}",
                    fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = OTK.ink,
                    letterSpacing = (-0.15).sp,
                )
                Spacer(Modifier.height(2.dp))
                // passRequestStatusColors returns a pair destructured as text colour first and
                // background second, which the chip below uses for the status label.
                val (statusFg, statusBg) = passRequestStatusColors(item.status)
                Box(
                    Modifier
                        .clip(CircleShape)
                        .background(statusBg)
                        .padding(horizontal = 7.dp, vertical = 2.dp),
                ) {
                    Text(
                        item.statusLabel, fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
                        color = statusFg, letterSpacing = 0.2.sp,
                    )
                }
            }
        }
        HorizontalDivider(color = OTK.line)

        // Content
        Box(Modifier.weight(1f).fillMaxWidth()) {
            // The surrounding Box has weight(1f), so this scrolling column gets exactly the height
            // left between the header and the bottom bar, keeping the action buttons pinned while
            // the body scrolls.
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            ) {
                Section("ИНФОРМАЦИЯ") {
                    InfoRow(
                        icon = Icons.Outlined.CalendarMonth,
                        label = "Желаемая дата",
                        value = formatDate(item.due_date),
                    )
                    // created_at is cut to its first ten characters before formatting, so a
                    // 19-character date-time string passes only its leading ten; a null value
                    // stays null and goes to formatDate as null.
                    InfoRow(
                        icon = Icons.Outlined.Event,
                        label = "Дата создания",
                        value = formatDate(item.created_at?.take(10)),
                    )
                }
                HorizontalDivider(color = OTK.line)
                // The heading shows the employee count; with an empty list the section still
                // appears, with a count of 0 and no rows.
                Section("СОТРУДНИКИ · ${item.employees.size}") {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        item.employees.forEach { emp ->
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(10.dp))
                                    .background(OTK.surface)
                                    .border(1.dp, OTK.line, RoundedCornerShape(10.dp))
                                    .padding(horizontal = 12.dp, vertical = 10.dp),
                            ) {
                                // maxLines = 2 caps long names at two lines inside the bordered
                                // row.
                                Text(
                                    emp.fio, fontSize = 14.sp, color = OTK.ink, fontWeight = FontWeight.Medium,
                                    maxLines = 2,
                                )
                            }
                        }
                    }
                }
                // Copied into a local so the isNullOrEmpty check smart-casts it to String for
                // Text; null and empty comments hide the whole section together with its divider.
                val comment = item.comment
                if (!comment.isNullOrEmpty()) {
                    HorizontalDivider(color = OTK.line)
                    Section("КОММЕНТАРИЙ") {
                        Text(comment, fontSize = 14.sp, color = OTK.ink)
                    }
                }
                Spacer(Modifier.height(24.dp))
            }
        }
        HorizontalDivider(color = OTK.line)
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Both buttons use the same enabled rule, so while either a download or a cancel is
            // running, neither action can be started again.
            BottomButton(
                text = "Скачать акт",
                icon = Icons.Outlined.Download,
                loading = isDownloading,
                secondary = true,
                enabled = !isDownloading && !isCancelling,
                onClick = { model.downloadAndOpenPdf(ctx, item.id) },
            )
            // Cancelling is offered only for requests whose isActive flag is true; otherwise the
            // bar holds just the download button.
            if (item.isActive) {
                BottomButton(
                    text = "Отменить заявку",
                    icon = Icons.Outlined.Cancel,
                    loading = isCancelling,
                    danger = true,
                    enabled = !isDownloading && !isCancelling,
                    onClick = { showCancelConfirm = true },
                )
            }
        }
    }

    if (showCancelConfirm) {
        // Confirming first closes the dialog, then asks the model to cancel by id, handing it
        // onClose as the callback; dismissing by tapping outside or pressing Нет just clears the
        // flag.
        AlertDialog(
            onDismissRequest = { showCancelConfirm = false },
            title = { Text("Отменить заявку №${item.id}?") },
            text = { Text("Заявка будет удалена.") },
            confirmButton = {
                TextButton(onClick = {
                    showCancelConfirm = false
                    model.cancelRequest(item.id, onClose)
                }) { Text("Отменить", color = Color(0xFFEF4444)) }
            },
            dismissButton = {
                TextButton(onClick = { showCancelConfirm = false }) { Text("Нет") }
            },
        )
    }

    // The error dialog appears whenever the model's error is non-null; the same handler built by
    // PassRequestDetailClearError(model) serves both outside-tap dismissal and the OK button.
    if (error != null) {
        // error is a delegated property, so it cannot be smart-cast inside the lambda, and the
        // Text falls back to an empty string.
        AlertDialog(
            onDismissRequest = PassRequestDetailClearError(model),
            title = { Text("Ошибка") },
            text = { Text(error ?: "") },
            confirmButton = {
                TextButton(onClick = PassRequestDetailClearError(model)) { Text("OK") }
            },
        )
    }
}

/**
 * Lays out a small muted caption, a 12dp gap, then the caller's content, all inside 20dp padding
 * on every side.
 */
@Composable
private fun Section(title: String, content: @Composable () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(20.dp),
    ) {
        Text(
            title, fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
            color = OTK.muted, letterSpacing = 0.8.sp,
        )
        Spacer(Modifier.height(12.dp))
        content()
    }
}

/**
 * Renders a small icon beside a label stacked over its value; the icon has no content description,
 * and weight(1f) gives the text column all the width left after the icon and the 10dp gap.
 */
@Composable
private fun InfoRow(icon: ImageVector, label: String, value: String) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = 5.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // padding(top = 2.dp) applied after the 13dp size shrinks the drawn icon and nudges it
        // down toward the label's first line.
        Icon(icon, null, Modifier.size(13.dp).padding(top = 2.dp), tint = OTK.soft)
        Column(Modifier.weight(1f)) {
            Text(label, fontSize = 11.sp, color = OTK.muted, fontWeight = FontWeight.Medium)
            Spacer(Modifier.height(1.dp))
            Text(value, fontSize = 14.sp, color = OTK.ink)
        }
    }
}

/**
 * Full-width 52dp action button that swaps its icon and text for a spinner while loading is true.
 */
@Composable
private fun BottomButton(
    text: String,
    icon: ImageVector,
    loading: Boolean,
    secondary: Boolean = false,
    danger: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // secondary is checked first, so a button marked both secondary and danger gets the surface
    // background; danger alone gets a slightly transparent red, and neither flag gives the ink
    // colour.
    val bg = when {
        secondary -> OTK.surface
        danger -> Color(0xFFE53935).copy(alpha = 0.92f)
        else -> OTK.ink
    }
    // Text and icon colour follow secondary only: ink on the light surface, white on the red or
    // ink fills.
    val fg = if (secondary) OTK.ink else Color.White
    val baseMod = Modifier
        .fillMaxWidth()
        .height(52.dp)
        .clip(RoundedCornerShape(14.dp))
        .background(bg)
    // Only secondary buttons get the 1dp outline, drawn with the same corner shape as the clip.
    val withBorder = if (secondary) {
        baseMod.border(1.dp, OTK.line, RoundedCornerShape(14.dp))
    } else baseMod
    // enabled only switches off clicks; the colours stay the same when the button is disabled.
    val mod = withBorder.clickable(enabled = enabled, onClick = onClick)

    Row(
        mod,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The spinner uses the same fg colour as the icon and text, so it matches the button's
        // foreground on each background.
        if (loading) {
            CircularProgressIndicator(
                Modifier.size(20.dp), color = fg, strokeWidth = 2.5.dp,
            )
        } else {
            Icon(icon, null, Modifier.size(15.dp), tint = fg)
            Spacer(Modifier.size(8.dp))
            Text(
                text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
                color = fg, letterSpacing = (-0.2).sp,
            )
        }
    }
}
