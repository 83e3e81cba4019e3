/*
 * Runs the two actions of a pass-request detail screen, downloading an act PDF to open and
 * cancelling the request, each in viewModelScope. Each action raises its own busy flag and lowers
 * it in finally, whether it succeeds or throws. Failures are written as text to the one shared
 * error flow, where a later failure replaces an earlier one and the text stays until clearError
 * sets it back to null.
 */
package pw.otk.lk2.feature.passrequest

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import pw.otk.lk2.data.staff.PassRequestRepository

@HiltViewModel
class PassRequestDetailViewModel @Inject constructor(
    private val repo: PassRequestRepository,
) : ViewModel() {
    private val _isDownloading = MutableStateFlow(false)
    val isDownloading: StateFlow<Boolean> = _isDownloading.asStateFlow()

    private val _isCancelling = MutableStateFlow(false)
    val isCancelling: StateFlow<Boolean> = _isCancelling.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    fun clearError() {
        _error.value = null
    }

    fun downloadAndOpenPdf(
        context: Context,
        requestId: Int,
    ) {
        viewModelScope.launch {
            _isDownloading.value = true
            try {
                val cacheUri = repo.downloadActPdf(requestId)
                val intent =
                    Intent(Intent.ACTION_VIEW).apply {
                        setDataAndType(cacheUri, "application/pdf")
                        // NEW_TASK lets startActivity work when the given context is not an
                        // Activity; the read grant lets the viewer open the cached uri.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                // A missing PDF viewer gets its own message here, because otherwise the outer
                // catch would report it as a failed download.
                try {
                    context.startActivity(intent)
                } catch (_: ActivityNotFoundException) {
                    _error.value = "На устройстве нет приложения для просмотра PDF"
                }
            } catch (e: Exception) {
                _error.value = e.message ?: "Не удалось скачать акт"
            } finally {
                _isDownloading.value = false
            }
        }
    }

    fun cancelRequest(
        requestId: Int,
        onDone: () -> Unit,
    ) {
        viewModelScope.launch {
            _isCancelling.value = true
            try {
                repo.cancelRequest(requestId)
                // onDone runs inside the try, so an exception it throws is also reported as a
                // failed cancel.
                onDone()
            } catch (e: Exception) {
                // Reached on failure, so onDone is skipped; a message-less exception falls back
                // to a generic text.
                _error.value = e.message ?: "Не удалось отменить заявку"
            } finally {
                _isCancelling.value = false
            }
        }
    }
}
