/*
 * Holds the state of a form for creating a work request and turns it into a CreateWorkRequestBody
 * sent through WorkRequestRepository. On creation it loads the current tenant's properties and
 * contacts, which the form uses to prefill the office and contact fields. The UI reads the
 * StateFlows and calls the setters and pick methods. submit only proceeds once isReady holds, and
 * it reports success through a callback and failure through submitError.
 */
package pw.otk.lk2.feature.work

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
import pw.otk.lk2.data.auth.AuthRepository
import pw.otk.lk2.data.work.CreateWorkRequestBody
import pw.otk.lk2.data.work.TenantContact
import pw.otk.lk2.data.work.TenantProperty
import pw.otk.lk2.data.work.WorkRequestRepository

@HiltViewModel
class WorkRequestFormViewModel @Inject constructor(
    val repo: WorkRequestRepository,
    private val auth: AuthRepository,
) : ViewModel() {

    /**
     * Both lists come straight from the repository and stay empty or stale until the load started
     * in init fills them.
     */
    val properties = repo.properties
    val contacts   = repo.contacts

    // ── Состояние формы ─────────────────────────────────────────────────────

    private val _office = MutableStateFlow("")
    val office = _office.asStateFlow()

    /** Сохраняется при выборе из dropdown — отправляется как property_unit_id */
    private val _selectedUnitId = MutableStateFlow<Int?>(null)
    val selectedUnitId: StateFlow<Int?> = _selectedUnitId.asStateFlow()

    /**
     * Tomorrow is computed once, when the view model is created, not each time the form is shown.
     */
    private val _desiredDate = MutableStateFlow(LocalDate.now().plusDays(1))
    val desiredDate = _desiredDate.asStateFlow()

    /**
     * The default matches an entry in timeSlots, so the time picker starts on a real slot.
     */
    private val _selectedTime = MutableStateFlow("09:00")
    val selectedTime = _selectedTime.asStateFlow()

    // Для inline-пикеров — внутренний UI-стейт, не часть «бизнес»-состояния
    private val _datePickerExpanded = MutableStateFlow(false)
    val datePickerExpanded = _datePickerExpanded.asStateFlow()

    private val _timePickerExpanded = MutableStateFlow(false)
    val timePickerExpanded = _timePickerExpanded.asStateFlow()

    private val _description = MutableStateFlow("")
    val description = _description.asStateFlow()

    private val _selectedContactId = MutableStateFlow<Int?>(null)
    val selectedContactId = _selectedContactId.asStateFlow()

    private val _contactName = MutableStateFlow("")
    val contactName = _contactName.asStateFlow()

    private val _contactPhone = MutableStateFlow("")
    val contactPhone = _contactPhone.asStateFlow()

    private val _contactEmail = MutableStateFlow("")
    val contactEmail = _contactEmail.asStateFlow()

    private val _saveContact = MutableStateFlow(true)
    val saveContact = _saveContact.asStateFlow()

    private val _submitError = MutableStateFlow<String?>(null)
    val submitError = _submitError.asStateFlow()

    val isSending = repo.isSending

    /**
     * A null id means the contact was typed by hand rather than picked from the list.
     */
    val isNewContact: Boolean get() = _selectedContactId.value == null

    init {
        viewModelScope.launch {
            // With no current tenant, nothing is loaded and the dropdowns keep whatever the
            // repository already holds.
            val tenantId = auth.currentTenantId.value ?: return@launch
            repo.loadPropertiesAndContacts(tenantId)
        }
    }

    /**
     * Eager sharing keeps the value current, so submit can read it synchronously. Whitespace-only
     * text trims to empty and counts as missing.
     */
    val isReady = combine(_description, _contactName) { desc, name ->
        desc.trim().isNotEmpty() && name.trim().isNotEmpty()
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /** 96 слотов: 00:00, 00:15, … 23:45 */
    val timeSlots: List<String> = buildList {
        // 24 hours times 4 quarters gives 96 entries, for example hour 9 and minute 15 give
        // "09:15".
        for (hour in 0..23) {
            for (minute in listOf(0, 15, 30, 45)) {
                add("%02d:%02d".format(hour, minute))
            }
        }
    }

    fun setOffice(s: String) {
        _office.value = s
        // Если пользователь правит текст вручную — сбрасываем id, т.к. он может не совпасть
        if (properties.value.none { it.unit_name == s }) {
            _selectedUnitId.value = null
        }
    }

    fun pickProperty(p: TenantProperty) {
        _office.value = p.unit_name
        _selectedUnitId.value = p.property_unit_id
    }
    fun setDesiredDate(d: LocalDate)  { _desiredDate.value  = d }
    fun setSelectedTime(t: String)    { _selectedTime.value = t }

    fun toggleDatePicker() {
        _datePickerExpanded.value = !_datePickerExpanded.value
        // Opening one picker closes the other, so at most one is expanded at a time. Closing a
        // picker leaves the other one closed.
        if (_datePickerExpanded.value) _timePickerExpanded.value = false
    }

    fun toggleTimePicker() {
        _timePickerExpanded.value = !_timePickerExpanded.value
        if (_timePickerExpanded.value) _datePickerExpanded.value = false
    }
    fun setDescription(s: String)     { _description.value  = s }

    fun pickContact(c: TenantContact?) {
        if (c == null) {
            _selectedContactId.value = null
            _contactName.value       = ""
            _contactPhone.value      = ""
            _contactEmail.value      = ""
            _saveContact.value       = true
        } else {
            _selectedContactId.value = c.id
            _contactName.value       = c.name
            // Missing phone or email become empty strings so the text fields always hold a
            // non-null value.
            _contactPhone.value      = c.phone ?: ""
            _contactEmail.value      = c.email ?: ""
            // An existing contact is already stored, so saving it again is off by default.
            _saveContact.value       = false
        }
    }

    fun setContactName(s: String)  { _contactName.value  = s }
    fun setContactPhone(s: String) { _contactPhone.value = s }
    fun setContactEmail(s: String) { _contactEmail.value = s }
    fun setSaveContact(v: Boolean) { _saveContact.value  = v }
    fun clearError()               { _submitError.value  = null }

    fun submit(onSuccess: () -> Unit) {
        // Returns silently without setting an error, so the UI should disable submit until isReady
        // is true.
        if (!isReady.value) return
        val officeValue = _office.value.trim()
        // Arguments are positional and must follow the constructor's parameter order. A blank
        // office is sent as null. The time slot gets ":00" appended to form "yyyy-MM-dd HH:mm:ss".
        // Save-contact is true only for a hand-typed contact.
        val body = CreateWorkRequestBody(
            officeValue.ifEmpty { null },
            _description.value.trim(),
            "${_desiredDate.value.format(DateTimeFormatter.ISO_LOCAL_DATE)} ${_selectedTime.value}:00",
            _contactName.value.trim(),
            _contactPhone.value.trim(),
            _contactEmail.value.trim(),
            isNewContact && _saveContact.value,
            _selectedUnitId.value,
        )
        // The body is built before launching, so edits made while the request is in flight are not
        // sent.
        viewModelScope.launch {
            try {
                repo.createWorkRequest(body)
                // Runs only if createWorkRequest returns without throwing.
                onSuccess()
            } catch (e: Exception) {
                // An exception with no message leaves submitError null, so the UI shows no error.
                _submitError.value = e.message
            }
        }
    }
}
