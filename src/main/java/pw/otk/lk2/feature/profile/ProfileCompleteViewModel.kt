/*
 * Holds the state of the first-profile save: a saving flag and an error message, both exposed
 * read-only. save runs the repository call in the ViewModel scope. dismissError clears the message
 * once the screen has shown it.
 */
package pw.otk.lk2.feature.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import pw.otk.lk2.data.auth.AuthRepository

/** Saves the first profile; the repository then moves the session on. */
@HiltViewModel
class ProfileCompleteViewModel @Inject constructor(
    private val auth: AuthRepository,
) : ViewModel() {

    private val _isSaving = MutableStateFlow(false)
    val isSaving: StateFlow<Boolean> = _isSaving.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    fun save(surname: String, firstName: String, midName: String?, phoneNumber: String?) {
        // Ignores a call while a save is still marked in flight.
        if (_isSaving.value) return
        viewModelScope.launch {
            _isSaving.value = true
            try {
                auth.completeProfile(surname, firstName, midName, phoneNumber)
            } catch (e: Exception) {
                // Falls back to a fixed message when the exception carries none.
                _error.value = e.message ?: "Не удалось сохранить профиль"
            } finally {
                // Reset after both success and failure, so the form can be used again.
                _isSaving.value = false
            }
        }
    }

    fun dismissError() {
        _error.value = null
    }
}
