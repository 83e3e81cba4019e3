package pw.otk.lk2.feature.cars.form

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

import pw.otk.lk2.ui.theme.OTK

/**
 * Calendar body shown inside an animated reveal. It picks the scheduled date and writes changes
 * back to the view model.
 */
class DatePickerFieldContent(
    private val selectedDate: State<LocalDate>,
    private val vm: CarRequestFormViewModel,
) {
    @Composable
    @OptIn(ExperimentalMaterial3Api::class)
    operator fun AnimatedVisibilityScope.invoke() {
        // The start value is read only when the state is first remembered, so later changes to
        // selectedDate do not move the picker. The lower bound below subtracts 86_400_000 ms (24
        // hours) and is recomputed on each call, so it follows the current day. The picker counts
        // days as UTC midnights, so dates are converted in UTC.
        val pickerState = rememberDatePickerState(
            initialSelectedDateMillis = selectedDate.value
                .atStartOfDay(ZoneOffset.UTC)
                .toInstant()
                .toEpochMilli(),
            selectableDates = object : SelectableDates {
                // Selectable from one day before the start of today onward
                override fun isSelectableDate(utcTimeMillis: Long): Boolean =
                    utcTimeMillis >=
                        LocalDate.now()
                            .atStartOfDay(ZoneOffset.UTC)
                            .toInstant()
                            .toEpochMilli() - 86_400_000
            },
        )
        // Re-runs whenever the picked day changes; a null selection means nothing is picked and is
        // ignored.
        LaunchedEffect(pickerState.selectedDateMillis) {
            pickerState.selectedDateMillis?.let { ms ->
                val date = Instant.ofEpochMilli(ms)
                    .atZone(ZoneOffset.UTC)
                    .toLocalDate()
                // Skips the call when the date already matches, as on the first run, because the
                // picker was seeded from selectedDate.
                if (date != selectedDate.value) vm.setScheduledAt(date)
            }
        }
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            HorizontalDivider(modifier = Modifier.padding(horizontal = 14.dp), color = OTK.line)
            DatePicker(
                state = pickerState,
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 8.dp),
                title = null,
                headline = null,
                showModeToggle = false,
                colors = DatePickerDefaults.colors(
                    containerColor = OTK.surface,
                    selectedDayContainerColor = OTK.ink,
                    selectedDayContentColor = Color.White,
                    todayDateBorderColor = OTK.ink,
                ),
            )
        }
    }
}
