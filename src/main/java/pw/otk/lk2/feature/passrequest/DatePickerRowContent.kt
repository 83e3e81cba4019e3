package pw.otk.lk2.feature.passrequest

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import java.time.LocalDate

// Читает состояние формы и передаёт его вместе с обработчиками модели в DatePickerRow.
@Composable
internal fun DatePickerRowContent(
    vm: PassRequestFormViewModel,
    isDatePickerExpanded: State<Boolean>,
    dueDate: State<LocalDate>,
) {
    // Reading .value here makes this composable recompose when expansion or due date changes.
    DatePickerRow(
        isDatePickerExpanded.value,
        dueDate.value,
        vm::toggleDatePicker,
        { vm.setDueDate(it); vm.setDatePickerExpanded(false) }
    )
}
