/*
 * Holds the pass request form state as read-only StateFlows, each backed by a private mutable flow
 * that the setters overwrite directly. submit reads the tenant id from auth and then, in
 * viewModelScope, sends the due date, trimmed comment and employee list to
 * staffRepo.createPassRequest. isSending is true while that call runs, failures land in
 * submitError, and clearError resets it.
 */
package pw.otk.lk2.feature.passrequest

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import java.time.LocalDate
import java.time.format.DateTimeFormatter

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import pw.otk.lk2.data.auth.AuthRepository
import pw.otk.lk2.data.staff.Employee
import pw.otk.lk2.data.staff.StaffRepository

@HiltViewModel
class PassRequestFormViewModel @Inject constructor(
    private val staffRepo: StaffRepository,
    private val auth: AuthRepository,
) : ViewModel() {

    private val _employees = MutableStateFlow<List<Employee>>(emptyList())
    val employees: StateFlow<List<Employee>> = _employees.asStateFlow()

    /**
     * Defaults to tomorrow by the device clock and time zone.
     */
    private val _dueDate = MutableStateFlow(LocalDate.now().plusDays(1))
    val dueDate: StateFlow<LocalDate> = _dueDate.asStateFlow()

    private val _comment = MutableStateFlow("")
    val comment: StateFlow<String> = _comment.asStateFlow()

    private val _datePickerExpanded = MutableStateFlow(false)
    val datePickerExpanded: StateFlow<Boolean> = _datePickerExpanded.asStateFlow()

    private val _isSending = MutableStateFlow(false)
    val isSending: StateFlow<Boolean> = _isSending.asStateFlow()

    private val _submitError = MutableStateFlow<String?>(null)
    val submitError: StateFlow<String?> = _submitError.asStateFlow()

    fun setEmployees(list: List<Employee>) { _employees.value = list }
    fun setComment(s: String) { _comment.value = s }
    fun setDueDate(d: LocalDate) { _dueDate.value = d }
    fun toggleDatePicker() { _datePickerExpanded.value = !_datePickerExpanded.value }
    fun setDatePickerExpanded(v: Boolean) { _datePickerExpanded.value = v }
    fun clearError() { _submitError.value = null }

    fun submit(onSuccess: () -> Unit) {
        // With no tenant, sets an error and returns before any coroutine starts, so isSending
        // stays false.
        val tenantId = auth.currentTenantId.value ?: run {
            _submitError.value = "Не выбран арендатор"
            return
        }
        viewModelScope.launch {
            _isSending.value = true
            try {
                // The date goes as ISO yyyy-MM-dd, and a comment that is empty after trimming is
                // sent as null.
                staffRepo.createPassRequest(
                    tenantId,
                    _dueDate.value.format(DateTimeFormatter.ISO_LOCAL_DATE),
                    _comment.value.trim().ifEmpty { null },
                    _employees.value,
                )
                // Runs only when createPassRequest returns without throwing.
                onSuccess()
            } catch (e: Exception) {
                // Falls back to a fixed message when the exception has none.
                _submitError.value = e.message ?: "Не удалось создать заявку"
            } finally {
                // Cleared in finally, so the flag resets after both success and failure.
                _isSending.value = false
            }
        }
    }
}
