/*
 * Holds the state of a form that creates, edits or deletes a visitor request, exposing each field
 * as a read-only StateFlow backed by a private MutableStateFlow. initialize seeds the fields from
 * a Mode, the setters apply user edits, and submit sends the fields to the repository as a create
 * or an update. Failures from submit or delete land in submitError until clearError resets it.
 */
package pw.otk.lk2.feature.visitor

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import pw.otk.lk2.data.visitor.BuildingEntrance
import pw.otk.lk2.data.visitor.CreateVisitorRequestBody
import pw.otk.lk2.data.visitor.VisitorRepository
import pw.otk.lk2.data.visitor.VisitorRequest

@HiltViewModel
class VisitorRequestFormViewModel @Inject constructor(
    val repo: VisitorRepository,
) : ViewModel() {

    /**
     * Create makes submit create a request, while Edit carries the request whose fields seed the
     * form and whose id targets update and delete.
     */
    sealed class Mode {
        data object Create : Mode()
        data class Edit(val request: VisitorRequest) : Mode()
    }

    /**
     * Lets a repeated initialize call with an equal mode return early, so the user's edits are
     * kept.
     */
    private var initialized = false
    private var mode: Mode = Mode.Create

    val entrances: StateFlow<List<BuildingEntrance>> = repo.entrances
    val isSending: StateFlow<Boolean> = repo.isSending

    private val _visitorName = MutableStateFlow("")
    val visitorName = _visitorName.asStateFlow()

    private val _visitDate = MutableStateFlow(LocalDate.now().plusDays(1))
    val visitDate = _visitDate.asStateFlow()

    /**
     * Zero means no entrance is chosen, and isReady stays false while it is zero.
     */
    private val _selectedEntranceId = MutableStateFlow(0)
    val selectedEntranceId = _selectedEntranceId.asStateFlow()

    private val _datePickerExpanded = MutableStateFlow(false)
    val datePickerExpanded = _datePickerExpanded.asStateFlow()

    private val _submitError = MutableStateFlow<String?>(null)
    val submitError = _submitError.asStateFlow()

    /**
     * Eager sharing keeps the value current for submit's check; for example, " A " trims to length
     * 1 and gives false, while "Al" with entrance 3 gives true.
     */
    val isReady: StateFlow<Boolean> = combine(_visitorName, _selectedEntranceId) { name, entranceId ->
        name.trim().length >= 2 && entranceId != 0
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val isEditMode get() = mode is Mode.Edit
    val editingRequest get() = (mode as? Mode.Edit)?.request
    /**
     * False in Create mode, because editingRequest is null there.
     */
    val isReadOnly get() = editingRequest?.isDone == true

    fun initialize(newMode: Mode) {
        // Edit is a data class, so an Edit holding an equal request counts as the same mode.
        if (initialized && newMode == mode) return
        initialized = true
        mode = newMode
        when (newMode) {
            is Mode.Edit -> {
                val r = newMode.request
                _visitorName.value = r.visitor_name
                // A date that fails to parse falls back to tomorrow.
                _visitDate.value = runCatching { LocalDate.parse(r.visit_date) }.getOrNull() ?: LocalDate.now().plusDays(1)
                // Fall back to the first known entrance when the request's entrance is not listed
                val entranceId = repo.entrances.value.firstOrNull { it.building_entrance_id == r.building_entrance_id }?.building_entrance_id
                    ?: repo.entrances.value.firstOrNull()?.building_entrance_id ?: 0
                // When the entrance list is still empty the id becomes 0, which keeps the form not
                // ready.
                _selectedEntranceId.value = entranceId
            }
            Mode.Create -> {
                _visitorName.value = ""
                _visitDate.value = LocalDate.now().plusDays(1)
                _selectedEntranceId.value = repo.entrances.value.firstOrNull()?.building_entrance_id ?: 0
            }
        }
    }

    fun setVisitorName(s: String) { _visitorName.value = s }
    fun setVisitDate(d: LocalDate) { _visitDate.value = d }
    fun setEntranceId(id: Int) { _selectedEntranceId.value = id }
    fun toggleDatePicker() { _datePickerExpanded.value = !_datePickerExpanded.value }
    fun clearError() { _submitError.value = null }

    fun submit(onSuccess: () -> Unit) {
        // Returns without setting an error when the form is not ready.
        if (!isReady.value) return
        val body = CreateVisitorRequestBody(
            building_entrance_id = _selectedEntranceId.value,
            visit_date = _visitDate.value.format(DateTimeFormatter.ISO_LOCAL_DATE),
            visitor_name = _visitorName.value.trim(),
        )
        viewModelScope.launch {
            try {
                // The mode is read when the coroutine runs, not when submit was called.
                when (val m = mode) {
                    Mode.Create -> repo.createRequest(body)
                    is Mode.Edit -> repo.updateRequest(m.request.id, body)
                }
                // Runs only if the repository call returned without throwing.
                onSuccess()
            } catch (e: Exception) {
                // A null message leaves submitError null, so no error is shown.
                _submitError.value = e.message
            }
        }
    }

    fun delete(onSuccess: () -> Unit) {
        // In Create mode there is no id, so delete does nothing.
        val id = editingRequest?.id ?: return
        viewModelScope.launch {
            try {
                repo.deleteRequest(id)
                onSuccess()
            } catch (e: Exception) {
                _submitError.value = e.message
            }
        }
    }
}
