package pw.otk.lk2.feature.work

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import pw.otk.lk2.data.work.WorkRequestRepository

@HiltViewModel
class WorkRequestDetailViewModel @Inject constructor(
    private val repo: WorkRequestRepository,
) : ViewModel() {

    private val _isDeleting = MutableStateFlow(false)
    val isDeleting: StateFlow<Boolean> = _isDeleting.asStateFlow()

    private val _deleteError = MutableStateFlow<String?>(null)
    val deleteError: StateFlow<String?> = _deleteError.asStateFlow()

    /**
     * onDone runs once the delete succeeds. A failed delete stores its message, which may be
     * null, and skips onDone.
     */
    fun delete(id: Int, onDone: () -> Unit) {
        viewModelScope.launch {
            _isDeleting.value = true
            try {
                repo.deleteWorkRequest(id)
                // A failed reload sets only the repository's error; onDone still runs.
                repo.loadActive()
                onDone()
            } catch (e: Exception) {
                _deleteError.value = e.message
            } finally {
                // Runs on both success and failure, so the deleting flag never stays set.
                _isDeleting.value = false
            }
        }
    }

    fun clearError() { _deleteError.value = null }
}
