/*
 * Renders the form for creating, editing or viewing a visitor request, and keeps every field value
 * in the view model. Each field value comes from a StateFlow collected as Compose state. Each edit
 * goes back through a model setter, and the screen draws the new value only once the flow emits
 * it. The mode-derived flags isReadOnly and isEditMode choose between locked rows and editable
 * controls, and between the create and edit labels. Only the delete-confirmation flag is held
 * locally. Errors and deletion are shown as dialogs drawn after the main column.
 */
package pw.otk.lk2.feature.visitor

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.MeetingRoom
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material.icons.outlined.UnfoldMore
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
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
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import pw.otk.lk2.data.visitor.BuildingEntrance
import pw.otk.lk2.ui.components.OTKFormField
import pw.otk.lk2.ui.components.OTKFormTextField
import pw.otk.lk2.ui.theme.OTK

// MARK: - Form Screen

@Composable
fun VisitorRequestFormScreen(
    mode: VisitorRequestFormViewModel.Mode,
    onClose: () -> Unit,
    model: VisitorRequestFormViewModel = hiltViewModel()
) {
    // Keyed on mode, so initialize runs in the first composition, before the mode-dependent values
    // below are read, and again only if a different mode is passed, not on every recomposition.
    remember(mode) {
        model.initialize(mode)
    }

    // These are collected with collectAsState and no initial value, which works only on StateFlow,
    // so each one starts from the flow's current value and triggers a recomposition whenever it
    // emits.
    val visitorName by model.visitorName.collectAsState()
    val visitDate by model.visitDate.collectAsState()
    val selectedEntranceId by model.selectedEntranceId.collectAsState()
    val datePickerExpanded by model.datePickerExpanded.collectAsState()
    val isSending by model.isSending.collectAsState()
    val isReady by model.isReady.collectAsState()
    val submitError by model.submitError.collectAsState()
    val entrances by model.entrances.collectAsState()

    // These two flags are plain properties, not state, so they never cause a recomposition
    // themselves. They are read again on every recomposition, after the remember block above has
    // run initialize.
    val isReadOnly = model.isReadOnly
    val isEditMode = model.isEditMode
    // rememberSaveable keeps the delete dialog open across a configuration change, where plain
    // remember would lose it.
    var showDeleteConfirm by rememberSaveable { mutableStateOf(false) }

    // statusBarsPadding keeps the header below the system status bar, since the background itself
    // is drawn edge to edge.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(OTK.bg)
            .statusBarsPadding()
    ) {
        // Navigation Header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Close Button
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(OTK.surface)
                    .border(1.dp, OTK.line, RoundedCornerShape(10.dp))
                    .clickable(onClick = onClose),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Outlined.Close,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = OTK.ink
                )
            }

            // weight(1f) gives the title all the width the close button leaves. maxLines = 1 stops
            // a long title from wrapping and pushing the header taller.
            Text(
                text = if (isEditMode) "Редактировать заявку" else "Новая заявка на посетителя",
                modifier = Modifier.weight(1f),
                color = OTK.ink,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = (-0.15).sp,
                maxLines = 1
            )
        }
        HorizontalDivider(color = OTK.line)

        // The weight(1f) box takes whatever height the header and the bottom action area leave. As
        // a result only the fields scroll and the save and delete buttons stay pinned at the
        // bottom.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
        ) {
            // The scroll position is saved, so it also survives configuration changes.
            val scrollState = rememberScrollState()
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState)
            ) {
                // Visit Date Section
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp, vertical = 20.dp)
                ) {
                    // In read-only mode the date appears as locked text. Otherwise DatePickerRow
                    // renders it, but the open or closed state lives in the model and is only
                    // flipped through toggleDatePicker, so the picker holds no expansion state of
                    // its own.
                    OTKFormField("ДАТА ВИЗИТА") {
                        if (isReadOnly) {
                            ReadOnlyRow(
                                icon = Icons.Outlined.CalendarMonth,
                                text = formatDayString(visitDate)
                            )
                        } else {
                            DatePickerRow(
                                isExpanded = datePickerExpanded,
                                visitDate = visitDate,
                                onToggle = { model.toggleDatePicker() },
                                onDateChange = { model.setVisitDate(it) }
                            )
                        }
                    }
                }
                HorizontalDivider(color = OTK.line)

                // Entrance Section, shown only when there is a choice
                if (entrances.size > 1) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp, vertical = 20.dp)
                    ) {
                        // This section is skipped entirely when there are zero or one entrances,
                        // so a single-entrance building never shows its entrance, even in
                        // read-only mode.
                        OTKFormField("ВХОД") {
                            if (isReadOnly) {
                                // If no entrance has the selected id, for example while the list
                                // is still loading, the label falls back to "Неизвестно" rather
                                // than showing a blank row.
                                ReadOnlyRow(
                                    icon = Icons.Outlined.MeetingRoom,
                                    text = entrances.find { it.building_entrance_id == selectedEntranceId }?.name ?: "Неизвестно"
                                )
                            } else {
                                EntrancePicker(
                                    selectedEntranceId = selectedEntranceId,
                                    entrances = entrances,
                                    onSelect = { model.setEntranceId(it) }
                                )
                            }
                        }
                    }
                    HorizontalDivider(color = OTK.line)
                }

                // Guest Name
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp, vertical = 20.dp)
                ) {
                    OTKFormField("ФИО ПОСЕТИТЕЛЯ") {
                        if (isReadOnly) {
                            ReadOnlyRow(
                                icon = Icons.Outlined.Person,
                                text = visitorName
                            )
                        } else {
                            // The field shows the model's value rather than a local copy, so every
                            // keystroke goes through setVisitorName and appears only once the
                            // model's flow emits the new text.
                            OTKFormTextField(
                                value = visitorName,
                                onValueChange = { model.setVisitorName(it) },
                                placeholder = "Иванов Иван Иванович"
                            )
                        }
                    }
                }
            }
        }

        // Read-only mode hides the whole action area, so neither save nor delete can be reached
        // from a locked request.
        if (!isReadOnly) {
            HorizontalDivider(color = OTK.line)
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Save Button
                SaveButton(
                    label = if (isEditMode) "Сохранить изменения" else "Создать заявку",
                    icon = if (isEditMode) Icons.Outlined.Check else Icons.Outlined.PersonAdd,
                    isEnabled = isReady,
                    isSending = isSending,
                    onClick = { model.submit(onClose) }
                )

                // Delete Button
                if (isEditMode) {
                    // Tapping delete only opens the confirmation dialog, and the button is
                    // disabled while a submit is in flight so the two operations cannot be started
                    // together.
                    DeleteButton(
                        enabled = !isSending,
                        onClick = { showDeleteConfirm = true }
                    )
                }
            }
        }
    }

    // The dialog stays up as long as submitError is non-null. Both OK and an outside dismissal
    // call clearError. The "?: \"\"" inside the lambda is needed because a delegated property
    // cannot be smart-cast, even right after the null check.
    if (submitError != null) {
        AlertDialog(
            onDismissRequest = model::clearError,
            confirmButton = {
                TextButton(onClick = model::clearError) {
                    Text("OK")
                }
            },
            title = { Text("Ошибка") },
            text = { Text(submitError ?: "") }
        )
    }

    if (showDeleteConfirm) {
        // The name comes from the request being edited and falls back to an empty string when
        // there is none, so the message still renders, just with empty quotes.
        val name = model.editingRequest?.visitor_name ?: ""
        // Confirming closes the dialog before calling model.delete with onClose. Dismissing only
        // resets the local flag and leaves the model untouched.
        AlertDialog(
            onDismissRequest = { showDeleteConfirm = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showDeleteConfirm = false
                        model.delete(onClose)
                    }
                ) {
                    Text("Удалить", color = OTK.danger)
                }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteConfirm = false }) {
                    Text("Отмена")
                }
            },
            title = { Text("Удалить заявку?") },
            text = { Text("Заявка на посетителя «$name» будет удалена.") }
        )
    }
}

// MARK: - Helpers

@Composable
private fun ReadOnlyRow(
    icon: ImageVector,
    text: String
) {
    // The text takes weight(1f), so the trailing lock icon always sits at the right edge. The lock
    // is what tells this row apart visually from an editable field.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(OTK.surfaceAlt)
            .border(1.dp, OTK.line, RoundedCornerShape(12.dp))
            .padding(horizontal = 14.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(15.dp),
            tint = OTK.soft
        )
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            color = OTK.ink,
            fontSize = 15.sp
        )
        Icon(
            imageVector = Icons.Outlined.Lock,
            contentDescription = null,
            modifier = Modifier.size(13.dp),
            tint = OTK.soft
        )
    }
}

/**
 * Draws a tappable header showing the formatted date, with an inline calendar below it that
 * appears when isExpanded is true. The border turns ink-coloured and the arrow rotates 180 degrees
 * while the calendar is open. Picks are reported upward through onDateChange only when they differ
 * from visitDate, and the expanded flag is owned by the caller.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DatePickerRow(
    isExpanded: Boolean,
    visitDate: LocalDate,
    onToggle: () -> Unit,
    onDateChange: (LocalDate) -> Unit
) {
    // clip comes before background and border, so both are drawn inside the rounded 14 dp corners
    // and the header's click ripple is clipped to them too.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(OTK.surface)
            .border(
                1.dp,
                if (isExpanded) OTK.ink else OTK.line,
                RoundedCornerShape(14.dp)
            )
    ) {
        // Header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onToggle() }
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Icon(
                imageVector = Icons.Outlined.CalendarMonth,
                contentDescription = null,
                modifier = Modifier.size(15.dp),
                tint = OTK.soft
            )
            Spacer(Modifier.width(10.dp))
            Text(
                text = formatDayString(visitDate),
                modifier = Modifier.weight(1f),
                color = OTK.ink,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium
            )
            Icon(
                imageVector = Icons.Outlined.ExpandMore,
                contentDescription = null,
                modifier = Modifier
                    .size(16.dp)
                    .rotate(if (isExpanded) 180f else 0f),
                tint = OTK.soft
            )
        }

        // Inline Calendar
        AnimatedVisibility(visible = isExpanded) {
            // The picker state lives inside AnimatedVisibility, so it is dropped once the calendar
            // finishes hiding and is seeded again from the current visitDate each time the
            // calendar opens. The date is turned into epoch millis at the start of that day in UTC,
            // the zone the picker counts its days in.
            val pickerState = rememberDatePickerState(
                initialSelectedDateMillis = visitDate.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
            )

            // Trigger date change when picker selects
            LaunchedEffect(pickerState.selectedDateMillis) {
                // A null selection reports nothing, so the model keeps its last date. The millis
                // are read back as a day in UTC, the zone used when seeding the picker.
                pickerState.selectedDateMillis?.let { millis ->
                    val picked = Instant.ofEpochMilli(millis)
                        .atZone(ZoneOffset.UTC)
                        .toLocalDate()
                    // This guard keeps the effect from echoing the current date. When the calendar
                    // opens, the picker is seeded from visitDate, so the first run reads back the
                    // same day and reports nothing. Only a different tapped day reaches
                    // onDateChange.
                    if (picked != visitDate) {
                        onDateChange(picked)
                    }
                }
            }

            Column {
                HorizontalDivider(
                    modifier = Modifier.padding(horizontal = 14.dp),
                    color = OTK.line
                )
                // With title and headline set to null and showModeToggle set to false, only the
                // calendar grid is shown, and the user cannot switch to typed text entry.
                DatePicker(
                    state = pickerState,
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 8.dp),
                    title = null,
                    headline = null,
                    showModeToggle = false,
                    colors = DatePickerDefaults.colors(
                        containerColor = OTK.surface,
                        selectedDayContentColor = Color.White,
                        selectedDayContainerColor = OTK.ink,
                        todayDateBorderColor = OTK.ink
                    )
                )
            }
        }
    }
}

/**
 * Shows a row with the selected entrance's name and opens a dropdown of all entrances when tapped.
 * The open flag uses plain remember, so an open menu closes after a configuration change. Choosing
 * an item reports its building_entrance_id through onSelect and closes the menu. The current
 * selection is only read from selectedEntranceId and never stored here.
 */
@Composable
private fun EntrancePicker(
    selectedEntranceId: Int,
    entrances: List<BuildingEntrance>,
    onSelect: (Int) -> Unit
) {
    var isMenuExpanded by remember { mutableStateOf(false) }
    // When no entrance matches the id, selected is null and the row shows the "Выберите вход"
    // placeholder instead of a name.
    val selected = entrances.firstOrNull { it.building_entrance_id == selectedEntranceId }

    // The DropdownMenu is a sibling of the row inside this Box, which makes the Box its anchor, so
    // the menu pops up at the row's position.
    Box {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(OTK.surface)
                .border(1.dp, OTK.line, RoundedCornerShape(14.dp))
                .clickable { isMenuExpanded = true }
                .padding(horizontal = 14.dp, vertical = 13.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Outlined.MeetingRoom,
                contentDescription = null,
                modifier = Modifier.size(15.dp),
                tint = OTK.soft
            )
            Spacer(Modifier.width(10.dp))
            Text(
                text = selected?.name ?: "Выберите вход",
                modifier = Modifier.weight(1f),
                color = OTK.ink,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1
            )
            Icon(
                imageVector = Icons.Outlined.UnfoldMore,
                contentDescription = null,
                modifier = Modifier.size(13.dp),
                tint = OTK.soft
            )
        }

        DropdownMenu(
            expanded = isMenuExpanded,
            onDismissRequest = { isMenuExpanded = false },
            containerColor = OTK.surface
        ) {
            // Items follow the list order, and an entrance with a null name shows as an empty item
            // that can still be selected.
            entrances.forEach { entrance ->
                DropdownMenuItem(
                    text = { Text(entrance.name ?: "") },
                    onClick = {
                        onSelect(entrance.building_entrance_id)
                        isMenuExpanded = false
                    }
                )
            }
        }
    }
}

/**
 * Draws a full-width button whose colour and clickability both depend on isEnabled and isSending
 * together. For example, with isReady true and isSending true, the colour animates to OTK.soft,
 * clicks are ignored, and a white spinner replaces the label and icon. With isEnabled true and
 * isSending false, the button turns OTK.ink and calls onClick when tapped.
 */
@Composable
private fun SaveButton(
    label: String,
    icon: ImageVector,
    isEnabled: Boolean,
    isSending: Boolean,
    onClick: () -> Unit
) {
    // animateColorAsState fades between the two colours instead of jumping when readiness or
    // sending changes.
    val color by animateColorAsState(
        targetValue = if (isEnabled && !isSending) OTK.ink else OTK.soft,
        label = "saveBg"
    )

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(color)
            .clickable(enabled = isEnabled && !isSending) { onClick() },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        if (isSending) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color.White,
                strokeWidth = 2.5.dp
            )
        } else {
            Text(
                text = label,
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = (-0.2).sp
            )
            Spacer(Modifier.width(8.dp))
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = Color.White
            )
        }
    }
}

/**
 * A full-width danger-tinted button with an overridable label. Only clickability follows enabled:
 * the colours stay the same when it is disabled, so a disabled button looks no different.
 */
@Composable
internal fun DeleteButton(
    enabled: Boolean,
    onClick: () -> Unit,
    text: String = "Удалить заявку",
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(OTK.dangerSoft)
            .clickable(enabled = enabled) { onClick() },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        Icon(
            imageVector = Icons.Outlined.Delete,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = OTK.danger
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = text,
            color = OTK.danger,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = (-0.2).sp
        )
    }
}

/**
 * Turns a date into a label relative to the device's current date. The same day as today gives
 * "Сегодня" and the next day gives "Завтра". Any other day, including yesterday, is formatted with
 * the pattern "d MMMM, EEEE" in the Russian locale, giving the day number, the month name and the
 * weekday.
 */
private fun formatDayString(date: LocalDate): String {
    // The current date comes from the system default zone; the picker's days are converted in UTC
    // to the same calendar dates.
    val today = LocalDate.now()
    // The order of the branches matters only for readability, because today and tomorrow can never
    // be equal. Any date that matches neither falls through to the full format.
    return when {
        date == today -> "Сегодня"
        date == today.plusDays(1) -> "Завтра"
        else -> date.format(
            DateTimeFormatter.ofPattern("d MMMM, EEEE", Locale("ru", "RU"))
        )
    }
}
