/*
 * Renders the detail screen for one car entry request: a top bar, a dark hero card with the plate
 * and visit data, a processing timeline, an optional comment and a cancel action. CarDetailsScreen
 * asks the view model to initialize from the passed request. It shows the view model's request
 * once that is non-null, and the passed one until then. HeroCard, StatusTimeline and
 * DetailsSection all read that same EntryRequest, and the timeline's steps come from
 * timelineStepsFor, which switches on uiStatus. Menu and cancel-confirm flags are local Compose
 * state, and raw date strings go through formatDateForDisplay and formatDateTime, which fall back
 * to the raw text when it does not parse.
 */
package pw.otk.lk2.feature.cars.details

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowLeft
import androidx.compose.material.icons.outlined.AccessTime
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.MoreHoriz
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import pw.otk.lk2.data.cars.EntryRequest
import pw.otk.lk2.data.cars.EntryRequestUiStatus
import pw.otk.lk2.data.cars.PlateMode
import pw.otk.lk2.feature.cars.components.StatusChip
import pw.otk.lk2.feature.cars.form.components.RuPlateView
import pw.otk.lk2.feature.cars.form.formatRuPlateRawAsDisplay
import pw.otk.lk2.ui.theme.OTK

/**
 * initialRequest is drawn at once, before the view model has a value. onEdit is handed to the menu
 * item together with the current entry, and onClose serves both the back button and the cancel
 * confirmation button.
 */
@Composable
fun CarDetailsScreen(
    initialRequest: EntryRequest,
    onClose: () -> Unit,
    onEdit: (EntryRequest) -> Unit,
    viewModel: CarDetailsViewModel = hiltViewModel()
) {
    // Keyed on the request id, so initialize runs on first composition and again only when a
    // request with a different id arrives; recompositions with the same id do not call it again.
    LaunchedEffect(initialRequest.id) { viewModel.initialize(initialRequest) }
    val requestState by viewModel.request.collectAsState()
    val cancelling by viewModel.isCancelling.collectAsState()
    // The view model's request wins once it is non-null; until then the passed request is shown,
    // so the screen never renders without data.
    val entry = requestState ?: initialRequest
    // Cancellation is offered only while the status reports active and no entry time is set. The
    // overflow menu button and the red cancel button are both gated by this one flag.
    val cancellable = entry.status.isActive && entry.visit_time_from == null
    // Saveable, so an open confirmation dialog survives configuration changes. The holder itself,
    // not its current Boolean, is handed to CarDetailsCancelButton, so that button works on the
    // same flag.
    val cancelConfirmState = rememberSaveable { mutableStateOf(false) }
    var showCancelConfirm by cancelConfirmState
    // Plain remember, so the overflow menu is closed again after the activity is recreated. The
    // holder is passed to CarDetailsEditMenuItem, which then shares the flag the DropdownMenu
    // reads.
    val menuState = remember { mutableStateOf(false) }
    var menuExpanded by menuState

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(OTK.bg)
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
    ) {
        // Top bar
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(top = 16.dp, bottom = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The back button is a 40 dp square, the same size as the menu button or placeholder
            // on the right, which keeps the row symmetric.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(OTK.surface)
                    .border(1.dp, OTK.line, RoundedCornerShape(12.dp))
                    .clickable(onClick = onClose),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Outlined.KeyboardArrowLeft,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = OTK.ink
                )
            }
            // Equal weights on both sides center the request number between the two 40 dp boxes.
            // When request_number is null, the two spacers simply share the free width.
            Spacer(Modifier.weight(1f))
            entry.request_number?.let { number ->
                Text(
                    text = number,
                    color = OTK.muted,
                    fontSize = 12.sp,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 0.4.sp
                )
            }
            Spacer(Modifier.weight(1f))
            if (cancellable) {
                // Anchor container — DropdownMenu positions relative to this Box.
                Box {
                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(OTK.surface)
                            .border(1.dp, OTK.line, RoundedCornerShape(12.dp))
                            .clickable { menuExpanded = true },
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Outlined.MoreHoriz,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = OTK.ink
                        )
                    }
                    // Opens when the button sets menuExpanded; tapping outside clears it through
                    // onDismissRequest.
                    DropdownMenu(
                        expanded = menuExpanded,
                        onDismissRequest = { menuExpanded = false },
                        containerColor = OTK.surface
                    ) {
                        CarDetailsEditMenuItem(entry, menuState, onEdit)
                    }
                }
            } else {
                // Spacer matches the menu button width so the request_number stays centered.
                Spacer(Modifier.size(40.dp))
            }
        }

        // The card gets its side padding from this modifier, while the sections below pad their
        // own content.
        HeroCard(entry, modifier = Modifier
            .padding(horizontal = 20.dp)
            .padding(bottom = 22.dp))

        DetailsSection("СТАТУС ОБРАБОТКИ", modifier = Modifier.padding(bottom = 22.dp)) {
            StatusTimeline(entry)
        }

        // Null and empty notes both skip the whole section, heading included. Whitespace-only
        // notes are still shown.
        entry.notes?.takeIf { it.isNotEmpty() }?.let { notes ->
            DetailsSection("КОММЕНТАРИЙ", modifier = Modifier.padding(bottom = 22.dp)) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(16.dp))
                        .background(OTK.surface)
                        .border(1.dp, OTK.line, RoundedCornerShape(16.dp))
                        .padding(horizontal = 16.dp, vertical = 14.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Icon(
                        Icons.Outlined.Description,
                        contentDescription = null,
                        tint = OTK.muted,
                        modifier = Modifier
                            .size(16.dp)
                            .padding(top = 1.dp)
                    )
                    Spacer(Modifier.width(12.dp))
                    Text(
                        text = notes,
                        color = OTK.ink2,
                        fontSize = 14.sp,
                        lineHeight = 20.sp,
                        letterSpacing = (-0.1).sp
                    )
                }
            }
        }

        // The click is disabled while the view model reports a cancellation in progress, so taps
        // during that time cannot reopen the dialog. The box itself stays visible.
        if (cancellable) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 4.dp)
                    .height(52.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(OTK.dangerSoft)
                    .clickable(enabled = !cancelling) { showCancelConfirm = true },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "Отменить заявку",
                    color = OTK.danger,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }

        Spacer(Modifier.height(24.dp))
    }

    // Drawn after the Column, and its visibility depends only on showCancelConfirm. The red button
    // sets that flag, and onDismissRequest or the Назад button clears it.
    if (showCancelConfirm) {
        AlertDialog(
            onDismissRequest = { showCancelConfirm = false },
            title = { Text("Отменить заявку ${entry.request_number ?: "#${entry.id}"}?") },
            text = { Text("Это действие нельзя отменить. Заявку придётся создавать заново.") },
            confirmButton = { CarDetailsCancelButton(cancelConfirmState, viewModel, onClose) },
            dismissButton = {
                TextButton(onClick = { showCancelConfirm = false }) { Text("Назад") }
            }
        )
    }
}

/**
 * The caller's modifier applies to the outer Column only. The title and the content each get their
 * own 20 dp side padding, so content is as wide as the screen minus 40 dp.
 */
@Composable
private fun DetailsSection(
    title: String,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    Column(modifier = modifier) {
        Text(
            text = title,
            modifier = Modifier.padding(horizontal = 20.dp),
            color = OTK.muted,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 1.2.sp
        )
        Spacer(Modifier.height(10.dp))
        Box(modifier = Modifier.padding(horizontal = 20.dp)) {
            content()
        }
    }
}

@Composable
private fun HeroCard(request: EntryRequest, modifier: Modifier = Modifier) {
    // Splits a Ru plate into a main part and trailing region digits. Regex.find scans start
    // positions from the left, so an all-digit tail yields its last three digits when at least
    // three exist: A123BC77 gives main A123BC and region 77, while A123BC777 gives region 777.
    // Without two trailing digits, the whole plate is formatted and the region is empty. Other
    // modes pass the raw plate and an empty region.
    val (plateBase, plateRegion) = if (request.inferredPlateMode == PlateMode.Ru) {
        val match = Regex("[0-9]{2,3}$").find(request.license_plate)
        if (match != null) {
            val base = request.license_plate.dropLast(match.value.length)
            Pair(formatRuPlateRawAsDisplay(base), match.value)
        } else {
            Pair(formatRuPlateRawAsDisplay(request.license_plate), "")
        }
    } else {
        Pair(request.license_plate, "")
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(OTK.ink)
            .padding(20.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "ГОС. НОМЕР",
                color = Color.White.copy(alpha = 0.5f),
                fontSize = 10.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 1.2.sp
            )
            // Only Custom mode adds this badge. Its background is the badge text colour at 0.18
            // alpha.
            if (request.inferredPlateMode == PlateMode.Custom) {
                Spacer(Modifier.width(8.dp))
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .background(Color(0.98f, 0.83f, 0.42f, 0.18f))
                        .padding(horizontal = 7.dp, vertical = 2.dp)
                ) {
                    Text(
                        text = "НЕСТАНДАРТНЫЙ",
                        color = Color(0.98f, 0.83f, 0.42f),
                        fontSize = 9.sp,
                        fontWeight = FontWeight.SemiBold,
                        letterSpacing = 0.8.sp
                    )
                }
            }
            Spacer(Modifier.weight(1f))
            StatusChip(request.uiStatus)
        }
        Spacer(Modifier.height(14.dp))
        // Receives the parts split above. The region is empty for non-Ru modes and for Ru plates
        // without trailing digits.
        RuPlateView(main = plateBase, region = plateRegion, mode = request.inferredPlateMode)

        Spacer(Modifier.height(18.dp))
        // When brand is null, the generic word Автомобиль is shown instead of leaving the heading
        // empty.
        Text(
            text = request.brand ?: "Автомобиль",
            color = Color.White,
            fontSize = 19.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = (-0.3).sp
        )
        // purposeDisplay appears twice: here as a subtitle that disappears when null, and again in
        // the ЦЕЛЬ cell, where null becomes a dash.
        request.purposeDisplay?.let {
            Spacer(Modifier.height(2.dp))
            Text(text = it, color = Color.White.copy(alpha = 0.6f), fontSize = 13.sp)
        }

        Spacer(Modifier.height(18.dp))
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(Color.White.copy(alpha = 0.06f))
                .border(1.dp, Color.White.copy(alpha = 0.08f), RoundedCornerShape(12.dp))
        ) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                // fullYear = true skips the Сегодня and Завтра shortcuts, so the date always shows
                // with its year and weekday.
                MetaCell(
                    label = "ДАТА ВЪЕЗДА",
                    value = formatDateForDisplay(request.visit_date, fullYear = true),
                    modifier = Modifier.weight(1f)
                )
                // A fixed 72 dp vertical divider sits between the two weighted cells, which split
                // the row width equally.
                Box(
                    modifier = Modifier
                        .width(1.dp)
                        .background(Color.White.copy(alpha = 0.08f))
                        .height(72.dp)
                )
                MetaCell(
                    label = "КПП",
                    value = request.entrance_name ?: "—",
                    modifier = Modifier.weight(1f)
                )
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(Color.White.copy(alpha = 0.08f))
            )
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                MetaCell(
                    label = "ЦЕЛЬ",
                    value = request.purposeDisplay ?: "—",
                    modifier = Modifier.weight(1f)
                )
                Box(
                    modifier = Modifier
                        .width(1.dp)
                        .background(Color.White.copy(alpha = 0.08f))
                        .height(72.dp)
                )
                // Shows the time cell if either raw bound is non-null, and VisitTimeCell then
                // hides whichever part formats to null. With neither time set, this slot shows the
                // status label instead.
                if (request.visit_time_from != null || request.visit_time_to != null) {
                    VisitTimeCell(
                        start = formatDateTime(request.visit_time_from),
                        end = formatDateTime(request.visit_time_to),
                        modifier = Modifier.weight(1f)
                    )
                } else {
                    MetaCell(
                        label = "СТАТУС",
                        value = request.status.label,
                        modifier = Modifier.weight(1f)
                    )
                }
            }
        }

        // No row is drawn when created_at is null or empty. An unparsable value is still shown, as
        // raw text, because formatDateTime returns it unchanged.
        formatDateTime(request.created_at)?.let { createdAt ->
            Spacer(Modifier.height(10.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Outlined.AccessTime,
                    contentDescription = null,
                    tint = Color.White.copy(alpha = 0.4f),
                    modifier = Modifier.size(11.dp)
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    text = "Заявка подана: $createdAt",
                    color = Color.White.copy(alpha = 0.5f),
                    fontSize = 11.sp
                )
            }
        }
    }
}

/**
 * The caller's modifier, which carries the row weight, comes before the inner padding, so the
 * padding sits inside the weighted width. The value is capped at two lines.
 */
@Composable
private fun MetaCell(label: String, value: String, modifier: Modifier = Modifier) {
    Column(modifier = modifier.padding(horizontal = 14.dp, vertical = 12.dp)) {
        Text(
            text = label,
            color = Color.White.copy(alpha = 0.45f),
            fontSize = 10.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 1.0.sp
        )
        Spacer(Modifier.height(3.dp))
        Text(
            text = value,
            color = Color.White.copy(alpha = 0.9f),
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 2
        )
    }
}

/**
 * Either argument may be null, and its label and value are then omitted. If both are null, for
 * example when both raw times are empty strings, only the ВРЕМЯ heading is drawn.
 */
@Composable
private fun VisitTimeCell(start: String?, end: String?, modifier: Modifier = Modifier) {
    Column(modifier = modifier.padding(horizontal = 14.dp, vertical = 12.dp)) {
        Text(
            text = "ВРЕМЯ",
            color = Color.White.copy(alpha = 0.45f),
            fontSize = 10.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 1.0.sp
        )
        Spacer(Modifier.height(5.dp))
        if (start != null) {
            Text("Въезд", color = Color.White.copy(alpha = 0.45f), fontSize = 10.sp)
            Text(
                text = start,
                color = Color.White.copy(alpha = 0.9f),
                fontSize = 11.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = FontFamily.Monospace
            )
        }
        // The 3 dp gap is added only before the exit block, so a lone exit time sits 3 dp lower
        // than a lone entry time would.
        if (end != null) {
            Spacer(Modifier.height(3.dp))
            Text("Выезд", color = Color.White.copy(alpha = 0.45f), fontSize = 10.sp)
            Text(
                text = end,
                color = Color.White.copy(alpha = 0.9f),
                fontSize = 11.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = FontFamily.Monospace
            )
        }
    }
}

/**
 * One row of the timeline. actor is an optional second line under the title. done and active drive
 * both the dot and the title style, and in StepDot active takes precedence.
 */
private data class TimelineStep(
    val title: String,
    val actor: String?,
    val done: Boolean,
    val active: Boolean
)

/**
 * Every list except `Unknown` has exactly one step marked active. `StepDot` and the text
 * styling depend on `done` and `active`, so changing the flags changes how the step is drawn.
 */
private fun timelineStepsFor(request: EntryRequest): List<TimelineStep> =
    when (request.uiStatus) {
        /**
         * In Pending, the system processing step is both done and active, so it draws the accent
         * dot while the later steps stay muted.
         */
        EntryRequestUiStatus.Pending -> listOf(
            TimelineStep("Создана", null, done = true, active = false),
            TimelineStep("Принята в обработку", "Система", done = true, active = true),
            TimelineStep("Согласование охраной", null, done = false, active = false),
            TimelineStep("Ожидание въезда", null, done = false, active = false)
        )
        EntryRequestUiStatus.Approved -> listOf(
            TimelineStep("Создана", null, done = true, active = false),
            TimelineStep("Принята в обработку", "Система", done = true, active = false),
            TimelineStep("Согласована охраной", null, done = true, active = true),
            TimelineStep("Ожидается въезд", null, done = false, active = false)
        )
        /**
         * Rejected has only two steps; the later stages are not listed at all.
         */
        EntryRequestUiStatus.Rejected -> listOf(
            TimelineStep("Создана", null, done = true, active = false),
            TimelineStep("Отклонена", "Охрана/ОТК", done = true, active = true)
        )
        /**
         * Here the actor slot carries the formatted entry time. If visit_time_from is null or
         * empty, formatDateTime gives null and no second line is drawn.
         */
        EntryRequestUiStatus.Entered -> listOf(
            TimelineStep("Создана", null, done = true, active = false),
            TimelineStep("Принята в обработку", "Система", done = true, active = false),
            TimelineStep("Согласована охраной", null, done = true, active = false),
            TimelineStep(
                "Въезд зафиксирован",
                formatDateTime(request.visit_time_from),
                done = true,
                active = true
            )
        )
        /**
         * Done and Used use the shorter Согласована title and leave out the processing step that
         * the earlier statuses show.
         */
        EntryRequestUiStatus.Done -> listOf(
            TimelineStep("Создана", null, done = true, active = false),
            TimelineStep("Согласована", null, done = true, active = false),
            TimelineStep("Въезд зафиксирован", null, done = true, active = false),
            TimelineStep("Завершено", null, done = true, active = true)
        )
        /**
         * Used puts the entry and exit times into the actor lines, and the exit step is the active
         * one.
         */
        EntryRequestUiStatus.Used -> listOf(
            TimelineStep("Создана", null, done = true, active = false),
            TimelineStep("Согласована", null, done = true, active = false),
            TimelineStep(
                "Въезд зафиксирован",
                formatDateTime(request.visit_time_from),
                done = true,
                active = false
            ),
            TimelineStep(
                "Выезд зафиксирован",
                formatDateTime(request.visit_time_to),
                done = true,
                active = true
            )
        )
        /**
         * Unknown gives one step with both flags false, drawn as an empty outlined dot with muted
         * text and no connector.
         */
        EntryRequestUiStatus.Unknown -> listOf(
            TimelineStep("Статус неизвестен", null, done = false, active = false)
        )
    }

@Composable
private fun StatusTimeline(request: EntryRequest) {
    // The list is rebuilt only when status or either visit time changes; updates to any other
    // field reuse the cached list.
    val steps = remember(request.status, request.visit_time_from, request.visit_time_to) {
        timelineStepsFor(request)
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(OTK.surface)
            .border(1.dp, OTK.line, RoundedCornerShape(16.dp))
            .padding(vertical = 14.dp)
    ) {
        steps.forEachIndexed { i, step ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    StepDot(done = step.done, active = step.active)
                    // A connector is drawn below every step except the last. It is dark under done
                    // steps and light under pending ones, so the line shows how far processing has
                    // got.
                    if (i < steps.size - 1) {
                        Box(
                            modifier = Modifier
                                .width(1.5.dp)
                                .height(28.dp)
                                .background(if (step.done) OTK.ink else OTK.line)
                        )
                    }
                }
                // Every row except the last gets 8 dp of bottom padding, which spaces the text
                // alongside the 28 dp connector.
                Column(modifier = Modifier.padding(bottom = if (i < steps.size - 1) 8.dp else 0.dp)) {
                    Text(
                        text = step.title,
                        color = if (step.done || step.active) OTK.ink else OTK.muted,
                        fontSize = 14.sp,
                        fontWeight = if (step.active) FontWeight.SemiBold else FontWeight.Medium,
                        letterSpacing = (-0.1).sp
                    )
                    step.actor?.let {
                        Text(text = it, color = OTK.muted, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}

@Composable
private fun StepDot(done: Boolean, active: Boolean) {
    // Checks active before done, so a step that is both gets the accent fill and border and no
    // check mark.
    val bg = when {
        active -> OTK.accent
        done -> OTK.ink
        else -> OTK.surface
    }
    val border = when {
        active -> OTK.accent
        done -> OTK.ink
        else -> OTK.lineStrong
    }
    Box(
        modifier = Modifier
            .size(18.dp)
            .clip(CircleShape)
            .background(bg)
            .border(1.5.dp, border, CircleShape),
        contentAlignment = Alignment.Center
    ) {
        // A step that is neither active nor done gets no inner content, leaving just the outlined
        // circle on the surface colour.
        when {
            active -> Box(
                modifier = Modifier
                    .size(6.dp)
                    .clip(CircleShape)
                    .background(Color.White)
            )
            done -> Icon(
                Icons.Outlined.Check,
                contentDescription = null,
                tint = Color.White,
                modifier = Modifier.size(11.dp)
            )
        }
    }
}

/**
 * Expects "yyyy-MM-dd". Null or blank input gives "—". A value that does not split into three
 * numeric parts, or names no real day, is returned unchanged.
 */
private fun formatDateForDisplay(raw: String?, fullYear: Boolean): String {
    if (raw.isNullOrBlank()) return "—"
    val parts = raw.split("-")
    if (parts.size != 3) return raw
    // toIntOrNull accepts leading zeros, so a two-digit month such as 05 reads as 5.
    val year = parts[0].toIntOrNull() ?: return raw
    val month = parts[1].toIntOrNull() ?: return raw
    val day = parts[2].toIntOrNull() ?: return raw
    // LocalDate.of throws for an out-of-range month or day, such as month 13 or day 31 in a 30-day
    // month. In that case the return inside the inline getOrElse leaves the whole function with
    // the raw text.
    val date = runCatching { LocalDate.of(year, month, day) }.getOrElse { return raw }
    // Uses the device's default time zone. Only the relative labels below read this value.
    val today = LocalDate.now()
    if (!fullYear) {
        if (date == today) return "Сегодня"
        if (date == today.plusDays(1)) return "Завтра"
    }
    // With the Russian locale, the full-year pattern gives the day number, the abbreviated month
    // name, the year and the abbreviated weekday. The short pattern drops the year.
    val pattern = if (fullYear) "d MMM yyyy, EEE" else "d MMM, EEE"
    return date.format(DateTimeFormatter.ofPattern(pattern, Locale("ru", "RU")))
}

/**
 * Converts yyyy-MM-dd HH:mm:ss text into dd.MM.yyyy HH:mm:ss. Null or empty input gives null.
 * Anything else that fails to parse, including blank text or a value with a T separator, is
 * returned unchanged, so a non-empty input never yields null.
 */
private fun formatDateTime(raw: String?): String? {
    if (raw.isNullOrEmpty()) return null
    return try {
        // Both formatters are built on every call. They use only numeric fields, so the locale
        // does not change the output.
        val parser = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale("ru", "RU"))
        val out = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss", Locale("ru", "RU"))
        LocalDateTime.parse(raw, parser).format(out)
    } catch (_: Throwable) {
        raw
    }
}
