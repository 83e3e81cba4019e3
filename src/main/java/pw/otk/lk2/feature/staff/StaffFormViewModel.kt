/*
 * Runs a create-or-edit form for one staff employee: it keeps the name fields and an optional
 * cropped JPEG in state flows and hands saving, dismissal and pass blocking to StaffRepository.
 * initialize sets the Mode, then clears the fields for Create or fills them from the employee for
 * Edit and starts loading that employee's passes. Passes, their loading flag and the sending flag
 * come straight from the repository. Failures in submit, setDismissed and togglePassBlocked are
 * caught, and their message goes to submitError.
 */
package pw.otk.lk2.feature.staff

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import pw.otk.lk2.data.staff.Employee
import pw.otk.lk2.data.staff.EmployeeFormBody
import pw.otk.lk2.data.staff.EmployeePass
import pw.otk.lk2.data.staff.StaffRepository

@HiltViewModel
class StaffFormViewModel @Inject constructor(
    val repo: StaffRepository,
) : ViewModel() {

    sealed class Mode {
        data object Create : Mode()
        data class Edit(val employee: Employee) : Mode()
    }

    private var mode: Mode = Mode.Create
    private var initialized = false

    fun initialize(newMode: Mode) {
        // A repeat call with an equal mode does nothing, so typed values are kept; Edit is a data
        // class, so an Edit holding a changed Employee fills the form again.
        if (initialized && newMode == mode) return
        mode = newMode
        initialized = true
        when (newMode) {
            is Mode.Create -> {
                _lastName.value   = ""
                _firstName.value  = ""
                _middleName.value = ""
                _croppedPhoto.value = null
            }
            is Mode.Edit -> {
                val employee = newMode.employee
                _lastName.value   = employee.last_name
                _firstName.value  = employee.first_name
                // A null middle name is shown as an empty field.
                _middleName.value = employee.middle_name ?: ""
                _croppedPhoto.value = null
                // This does not wait; the passes arrive later through repo.passes.
                viewModelScope.launch { repo.loadPasses(employee.id) }
            }
        }
    }

    val isEditMode: Boolean get() = mode is Mode.Edit
    val editingEmployee: Employee? get() = (mode as? Mode.Edit)?.employee
    /**
     * Create mode always allows name editing; in Edit mode the employee's own flag decides.
     */
    val canEditName: Boolean get() = (mode as? Mode.Edit)?.employee?.canEditName ?: true

    // Form state
    private val _lastName  = MutableStateFlow("")
    val lastName  = _lastName.asStateFlow()
    private val _firstName = MutableStateFlow("")
    val firstName = _firstName.asStateFlow()
    private val _middleName = MutableStateFlow("")
    val middleName = _middleName.asStateFlow()

    // Cropped photo to upload on submit
    private val _croppedPhoto = MutableStateFlow<ByteArray?>(null)
    val croppedPhoto = _croppedPhoto.asStateFlow()

    private val _submitError = MutableStateFlow<String?>(null)
    val submitError = _submitError.asStateFlow()

    private val _isLoadingExistingPhoto = MutableStateFlow(false)
    val isLoadingExistingPhoto = _isLoadingExistingPhoto.asStateFlow()

    val passes         = repo.passes
    val isLoadingPasses = repo.isLoadingPasses
    val isSending      = repo.isSending

    /**
     * Both trimmed names need at least two characters, so " Al " counts but "A" does not; when
     * names are locked the form is always ready. canEditName is read only when a name emits, and
     * the value is false until the first emission.
     */
    val isReady = combine(_lastName, _firstName) { ln, fn ->
        if (!canEditName) true else ln.trim().length >= 2 && fn.trim().length >= 2
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    fun setLastName(v: String)  { _lastName.value  = v }
    fun setFirstName(v: String) { _firstName.value = v }
    fun setMiddleName(v: String){ _middleName.value = v }
    fun setCroppedPhoto(jpeg: ByteArray?) { _croppedPhoto.value = jpeg }
    fun clearError() { _submitError.value = null }

    fun loadExistingPhotoForCrop(onReady: (ByteArray) -> Unit) {
        // A photo that is already cropped is returned at once, with no download.
        _croppedPhoto.value?.let { onReady(it); return }
        val employee = editingEmployee ?: return
        // fullPhotoUrl is preferred over photoUrl; with neither, onReady is never called.
        val url = employee.fullPhotoUrl ?: employee.photoUrl ?: return
        viewModelScope.launch {
            _isLoadingExistingPhoto.value = true
            try {
                val bytes = repo.downloadPhotoBytes(url)
                onReady(bytes)
            } catch (e: Exception) {
                // download failures are ignored
            } finally {
                // Clears the flag whether the download succeeded or failed.
                _isLoadingExistingPhoto.value = false
            }
        }
    }

    fun submit(onSuccess: () -> Unit) {
        viewModelScope.launch {
            try {
                val last   = _lastName.value.trim()
                val first  = _firstName.value.trim()
                // A blank middle name is sent as null.
                val middle = _middleName.value.trim().ifEmpty { null }
                val body   = EmployeeFormBody(last, first, middle)

                when (val m = mode) {
                    is Mode.Create -> {
                        val newId = repo.createEmployee(body)
                        // The photo can only be uploaded after creation returns the new id.
                        _croppedPhoto.value?.let { repo.uploadPhoto(newId, it) }
                        repo.load()
                    }
                    is Mode.Edit -> {
                        // With names locked the name update is skipped, and the list is reloaded
                        // only if a photo was uploaded.
                        if (canEditName) repo.updateEmployee(m.employee.id, body)
                        _croppedPhoto.value?.let { repo.uploadPhoto(m.employee.id, it); repo.load() }
                    }
                }
                // Runs only if every step above succeeded.
                onSuccess()
            } catch (e: Exception) {
                _submitError.value = e.message
            }
        }
    }

    fun setDismissed(dismissed: Boolean, onDone: () -> Unit) {
        // Does nothing in Create mode.
        val employee = editingEmployee ?: return
        viewModelScope.launch {
            try {
                repo.setDismissed(dismissed, employee.id)
                onDone()
            } catch (e: Exception) {
                _submitError.value = e.message
            }
        }
    }

    fun togglePassBlocked(pass: EmployeePass) {
        val employee = editingEmployee ?: return
        viewModelScope.launch {
            try {
                // Requests the opposite of the pass's current blocked state.
                repo.setPassBlocked(!pass.isBlocked, employee.id, pass.id)
            } catch (e: Exception) {
                _submitError.value = e.message
            }
        }
    }
}
