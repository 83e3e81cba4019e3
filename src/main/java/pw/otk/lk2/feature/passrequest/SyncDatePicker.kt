package pw.otk.lk2.feature.passrequest

import androidx.compose.material3.DatePickerState

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

// Переносит выбранную в DatePickerState дату в dueDate, если она отличается от текущей.
internal fun syncDatePicker(state: DatePickerState, dueDate: LocalDate, onDate: (LocalDate) -> Unit) {
    state.selectedDateMillis?.let { ms ->
        val d = Instant.ofEpochMilli(ms).atZone(ZoneOffset.UTC).toLocalDate()
        // Calls onDate only when the day differs; a null selection leaves dueDate unchanged.
        if (d != dueDate) onDate(d)
    }
}
