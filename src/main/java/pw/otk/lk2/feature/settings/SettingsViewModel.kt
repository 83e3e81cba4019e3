/*
 * Holds the settings screen's editable profile, password and notification state as StateFlows and
 * turns it into AuthRepository calls. Each field is a private mutable flow exposed read-only, and
 * the setters write straight into them. Readiness flows derived from those fields gate saveProfile
 * and changePassword. Every save raises a saving flag, runs in viewModelScope, records success or
 * an error message, and drops the flag in finally. Success and error values stay set until the
 * matching clear function is called.
 */
package pw.otk.lk2.feature.settings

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
import pw.otk.lk2.data.auth.AuthRepository
import pw.otk.lk2.data.auth.AuthState
import pw.otk.lk2.data.auth.User

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val auth: AuthRepository,
) : ViewModel() {

    // Profile fields
    private val _firstName = MutableStateFlow("")
    val firstName: StateFlow<String> = _firstName.asStateFlow()
    private val _lastName = MutableStateFlow("")
    val lastName: StateFlow<String> = _lastName.asStateFlow()
    private val _middleName = MutableStateFlow("")
    val middleName: StateFlow<String> = _middleName.asStateFlow()
    private val _phone = MutableStateFlow("")
    val phone: StateFlow<String> = _phone.asStateFlow()

    private val _isSavingProfile = MutableStateFlow(false)
    val isSavingProfile: StateFlow<Boolean> = _isSavingProfile.asStateFlow()
    private val _profileSuccess = MutableStateFlow(false)
    val profileSuccess: StateFlow<Boolean> = _profileSuccess.asStateFlow()
    private val _profileError = MutableStateFlow<String?>(null)
    val profileError: StateFlow<String?> = _profileError.asStateFlow()

    /**
     * Both trimmed names need at least two characters, so " A " trims to "A" and gives false.
     * Eagerly started, so saveProfile's synchronous read of value sees the current result.
     */
    val profileReady: StateFlow<Boolean> = combine(_firstName, _lastName) { f, l ->
        f.trim().length >= 2 && l.trim().length >= 2
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    // Password fields
    private val _currentPassword = MutableStateFlow("")
    val currentPassword: StateFlow<String> = _currentPassword.asStateFlow()
    private val _newPassword = MutableStateFlow("")
    val newPassword: StateFlow<String> = _newPassword.asStateFlow()
    private val _confirmPassword = MutableStateFlow("")
    val confirmPassword: StateFlow<String> = _confirmPassword.asStateFlow()

    private val _isSavingPassword = MutableStateFlow(false)
    val isSavingPassword: StateFlow<Boolean> = _isSavingPassword.asStateFlow()
    private val _passwordSuccess = MutableStateFlow(false)
    val passwordSuccess: StateFlow<Boolean> = _passwordSuccess.asStateFlow()
    private val _passwordError = MutableStateFlow<String?>(null)
    val passwordError: StateFlow<String?> = _passwordError.asStateFlow()

    /**
     * Stays false while the confirmation is empty, so no mismatch shows before the user types
     * there. New "abc" with confirm "ab" gives true.
     */
    val passwordMismatch: StateFlow<Boolean> = combine(_newPassword, _confirmPassword) { n, c ->
        c.isNotEmpty() && n != c
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * New password "12345" fails the length check even when confirm matches. The current password
     * only has to be non-empty here.
     */
    val passwordReady: StateFlow<Boolean> = combine(_currentPassword, _newPassword, _confirmPassword) { cur, next, conf ->
        cur.isNotEmpty() && next.length >= 6 && next == conf
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    // Notification preference
    val notifyArrival: StateFlow<Boolean> = auth.notifyEntryRequestArrival

    private val _isSavingNotify = MutableStateFlow(false)
    val isSavingNotify: StateFlow<Boolean> = _isSavingNotify.asStateFlow()

    private val _notifyError = MutableStateFlow<String?>(null)
    val notifyError: StateFlow<String?> = _notifyError.asStateFlow()

    /**
     * Saves the "notify when an entry request arrives" preference; ignored while a save is running.
     */
    fun setNotifyArrival(on: Boolean) {
        // Skips the request while an earlier save still has the flag raised.
        if (_isSavingNotify.value) return
        viewModelScope.launch {
            _isSavingNotify.value = true
            try {
                auth.setNotifyArrival(on)
            } catch (e: Exception) {
                // Any exception becomes a message, with fixed fallback text when the exception has
                // none.
                _notifyError.value = e.message ?: "Не удалось сохранить"
            } finally {
                _isSavingNotify.value = false
            }
        }
    }

    fun clearNotifyError() { _notifyError.value = null }

    /**
     * Null unless the auth state is LoggedIn. It is read at each access and is not a flow.
     */
    val currentUser: User? get() = (auth.state.value as? AuthState.LoggedIn)?.user

    private var initialized = false

    /** One-time prefill of the profile fields from the cached account. */
    fun prefillIfNeeded() {
        // initialized is set even when currentUser is null, so a later login does not prefill.
        // Only first name, last name and phone are copied, with nulls becoming empty strings.
        if (initialized) return
        currentUser?.let {
            _firstName.value = it.first_name ?: ""
            _lastName.value = it.last_name ?: ""
            _phone.value = it.phone ?: ""
        }
        initialized = true
    }

    /** Reloads the profile settings through the repository. */
    fun refreshSettings() {
        // The launched call's result is not read here.
        viewModelScope.launch { auth.loadProfileSettings() }
    }

    fun setFirstName(s: String) { _firstName.value = s }
    fun setLastName(s: String) { _lastName.value = s }
    fun setMiddleName(s: String) { _middleName.value = s }
    fun setPhone(s: String) { _phone.value = s }
    fun setCurrentPassword(s: String) { _currentPassword.value = s }
    fun setNewPassword(s: String) { _newPassword.value = s }
    fun setConfirmPassword(s: String) { _confirmPassword.value = s }

    fun clearProfileSuccess() { _profileSuccess.value = false }
    fun clearProfileError() { _profileError.value = null }
    /**
     * Also wipes all three password fields, which drops passwordReady back to false.
     */
    fun clearPasswordSuccess() {
        _passwordSuccess.value = false
        _currentPassword.value = ""
        _newPassword.value = ""
        _confirmPassword.value = ""
    }
    fun clearPasswordError() { _passwordError.value = null }

    fun saveProfile() {
        // Returns silently when the names are too short.
        if (!profileReady.value) return
        viewModelScope.launch {
            _isSavingProfile.value = true
            try {
                auth.updateProfile(
                    firstName = _firstName.value.trim(),
                    lastName = _lastName.value.trim(),
                    middleName = _middleName.value.trim().ifEmpty { null },
                    phone = _phone.value.trim().ifEmpty { null },
                )
                // Set only when updateProfile returns without throwing.
                _profileSuccess.value = true
            } catch (e: Exception) {
                _profileError.value = e.message ?: "Не удалось сохранить"
            } finally {
                _isSavingProfile.value = false
            }
        }
    }

    fun changePassword() {
        if (!passwordReady.value) return
        viewModelScope.launch {
            _isSavingPassword.value = true
            try {
                // Values are sent untrimmed, unlike the profile fields.
                auth.changePassword(
                    current = _currentPassword.value,
                    newPassword = _newPassword.value,
                    confirm = _confirmPassword.value,
                )
                // On success the fields keep their values until clearPasswordSuccess runs.
                _passwordSuccess.value = true
            } catch (e: Exception) {
                _passwordError.value = e.message ?: "Не удалось сменить пароль"
            } finally {
                // Runs on failure too, so a thrown error never leaves the saving flag stuck at
                // true.
                _isSavingPassword.value = false
            }
        }
    }
}
