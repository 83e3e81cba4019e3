/*
 * Renders a full-screen form that files a pass request for a given list of employees, with a
 * header and close button, a read-only employee list, a due-date field, an optional comment and a
 * pinned submit button. Field values, picker expansion, the sending flag and the submit error all
 * come from PassRequestFormViewModel as StateFlows, and the view model receives the employees
 * through setEmployees before the user can submit. Submission goes through viewModel.submit with
 * onSuccess handed on, and a non-null submitError turns into a dialog that is cleared through
 * ClearErrorFunction. DatePickerRow draws a collapsible calendar field whose expansion and
 * selection are owned by the caller.
 */
package pw.otk.lk2.feature.passrequest

import androidx.compose.animation.AnimatedVisibility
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.CreditCard
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import pw.otk.lk2.data.staff.Employee
import pw.otk.lk2.feature.staff.components.StaffAvatar
import pw.otk.lk2.ui.components.OTKFormField
import pw.otk.lk2.ui.theme.OTK

@Composable
fun PassRequestFormScreen(
    employees: List<Employee>,
    onClose: () -> Unit,
    onSuccess: () -> Unit,
    viewModel: PassRequestFormViewModel = hiltViewModel()
) {
    // Keyed on the list, so the view model is updated again whenever the caller passes an
    // employees list that is not equal to the previous one, not on every recomposition.
    LaunchedEffect(employees) { viewModel.setEmployees(employees) }

    // These three are kept as State objects rather than unwrapped with by, so their values are
    // read only where they are used, inside the date row and the text field.
    val due = viewModel.dueDate.collectAsState()
    val commentText = viewModel.comment.collectAsState()
    val pickerOpen = viewModel.datePickerExpanded.collectAsState()
    // Both of these are unwrapped, so a change to either recomposes this whole function, which
    // flips the button content and shows or hides the error dialog.
    val sending by viewModel.isSending.collectAsState()
    val submitError by viewModel.submitError.collectAsState()

    Column(
        Modifier
            .fillMaxSize()
            .background(OTK.bg)
            .statusBarsPadding()
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Clip comes before background and clickable, so both the fill and the touch ripple
            // keep the 10dp rounded corners.
            Box(
                Modifier
                    .size(38.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(OTK.surface)
                    .border(1.dp, OTK.line, RoundedCornerShape(10.dp))
                    .clickable { onClose() },
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Outlined.Close, null, modifier = Modifier.size(16.dp), tint = OTK.ink)
            }
            // weight(1f) lets the title take all row width left after the close button.
            Text("Новая заявка на пропуска", modifier = Modifier.weight(1f), color = OTK.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.15).sp)
        }
        HorizontalDivider(color = OTK.line)

        // weight(1f) gives this scrollable area all height between the header and the submit bar,
        // so the button stays at the bottom while the form scrolls.
        Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.TopStart) {
            Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                Column(Modifier.fillMaxWidth().padding(20.dp)) {
                    // The count comes straight from the list size, for example three employees
                    // give "СОТРУДНИКИ · 3"; an empty list shows 0 and no rows.
                    Text("СОТРУДНИКИ · ${employees.size}", color = OTK.muted, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.8.sp)
                    Spacer(Modifier.height(10.dp))
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Every employee is composed eagerly inside the scrolling column rather
                        // than in a lazy list, so all rows exist at once.
                        for (employee in employees) {
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(10.dp))
                                    .background(OTK.surface)
                                    .border(1.dp, OTK.line, RoundedCornerShape(10.dp))
                                    .padding(horizontal = 12.dp, vertical = 10.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                StaffAvatar(employee, size = 34.dp)
                                Spacer(Modifier.width(10.dp))
                                // The name is kept to a single line, so a long full name does not
                                // grow the row height.
                                Text(employee.fullName, color = OTK.ink, fontSize = 14.sp, fontWeight = FontWeight.Medium, maxLines = 1)
                            }
                        }
                    }
                }
                HorizontalDivider(color = OTK.line)

                Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 20.dp)) {
                    OTKFormField(label = "ЖЕЛАЕМАЯ ДАТА") {
                        // The view model and the raw State holders are passed in, not their
                        // current values.
                        DatePickerRowContent(viewModel, pickerOpen, due)
                    }
                }
                HorizontalDivider(color = OTK.line)

                Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 20.dp)) {
                    OTKFormField(label = "КОММЕНТАРИЙ", trailingText = "необязательно") {
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(12.dp))
                                .background(OTK.surface)
                                .border(1.dp, OTK.line, RoundedCornerShape(12.dp))
                                .padding(horizontal = 12.dp, vertical = 10.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // The field is controlled: it shows only commentText.value, so typed
                            // text appears only once the handler built by SetCommentFunction
                            // updates the view model's comment.
                            BasicTextField(
                                value = commentText.value,
                                onValueChange = SetCommentFunction(viewModel),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .heightIn(min = 90.dp),
                                textStyle = TextStyle(color = OTK.ink, fontSize = 15.sp),
                                cursorBrush = SolidColor(OTK.ink),
                                decorationBox = { innerTextField ->
                                    Box {
                                        // innerTextField is handed on as a lambda together with
                                        // the comment State, so the placeholder composable decides
                                        // where the editable text is drawn.
                                        CommentPlaceholder(commentText) { innerTextField() }
                                    }
                                }
                            )
                        }
                    }
                }
            }
        }

        HorizontalDivider(color = OTK.line)
        // While sending is true, the clickable is disabled, so repeated taps cannot start a second
        // submit until the flag clears.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 14.dp)
                .height(52.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(OTK.ink)
                .clickable(enabled = !sending) { viewModel.submit(onSuccess) },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            // The spinner replaces the label and icon for as long as isSending is true.
            if (sending) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.5.dp)
            } else {
                Text("Создать заявку", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.2).sp)
                Spacer(Modifier.width(8.dp))
                Icon(Icons.Outlined.CreditCard, null, modifier = Modifier.size(15.dp), tint = Color.White)
            }
        }
    }

    // The dialog stays up while submitError is non-null; both the OK button and an outside dismiss
    // route to the same clearing handler.
    if (submitError != null) {
        AlertDialog(
            onDismissRequest = ClearErrorFunction(viewModel),
            confirmButton = { TextButton(onClick = ClearErrorFunction(viewModel)) { Text("OK") } },
            title = { Text("Ошибка") },
            text = { Text(submitError ?: "") }
        )
    }
}

/**
 * Shows the chosen date as a tappable header and, when expanded, an inline Material DatePicker
 * below it. It never changes expanded or date itself: taps go to onClick and picks go to
 * onDateSelected, so the caller must feed the new values back in.
 */
@Composable
internal fun DatePickerRow(
    expanded: Boolean,
    date: LocalDate,
    onClick: () -> Unit,
    onDateSelected: (LocalDate) -> Unit
) {
    // The outline switches to the ink colour while expanded, marking the open field.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(OTK.surface)
            .border(1.dp, if (expanded) OTK.ink else OTK.line, RoundedCornerShape(14.dp))
    ) {
        // Tapping anywhere in the header row only reports the tap; whether it opens or closes
        // depends on how the caller flips expanded.
        Row(
            Modifier
                .fillMaxWidth()
                .clickable { onClick() }
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Outlined.CalendarMonth, null, modifier = Modifier.size(15.dp), tint = OTK.soft)
            Spacer(Modifier.width(10.dp))
            Text(formatDayString(date), modifier = Modifier.weight(1f), color = OTK.ink, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            // The chevron is turned 180 degrees while open, so it points up.
            Icon(
                Icons.Outlined.ExpandMore, null,
                modifier = Modifier.size(16.dp).rotate(if (expanded) 180f else 0f),
                tint = OTK.soft
            )
        }

        // The picker and its state exist only while visible; after it collapses and the exit
        // animation ends, the remembered state is dropped, and the next opening starts from the
        // current date again.
        AnimatedVisibility(visible = expanded) {
            // The date is turned into epoch millis at midnight UTC because the Material picker
            // works in UTC, so the same calendar day comes back whatever the device time zone is.
            val state = rememberDatePickerState(
                initialSelectedDateMillis = date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(),
                selectableDates = SelectableFromYesterday()
            )
            LaunchedEffect(state.selectedDateMillis) {
                // The first selection already equals date, so syncDatePicker does not report it on
                // opening. Reporting it would make the caller collapse the picker at once.
                syncDatePicker(state, date, onDateSelected)
            }
            Column {
                HorizontalDivider(Modifier.padding(horizontal = 14.dp), color = OTK.line)
                DatePicker(
                    state = state,
                    modifier = Modifier.padding(8.dp),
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
 * Compares the date with today's date in the device's default zone. Today gives "Сегодня",
 * tomorrow gives "Завтра", and every other date, past ones included, gives the day number, full
 * month name and full weekday name in Russian.
 */
private fun formatDayString(d: LocalDate): String {
    val today = LocalDate.now()
    return when (d) {
        today -> "Сегодня"
        today.plusDays(1) -> "Завтра"
        else -> d.format(DateTimeFormatter.ofPattern("d MMMM, EEEE", Locale("ru", "RU")))
    }
}
