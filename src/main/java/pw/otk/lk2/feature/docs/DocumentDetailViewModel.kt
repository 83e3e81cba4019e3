package pw.otk.lk2.feature.docs

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import pw.otk.lk2.data.docs.DocumentRepository

@HiltViewModel
class DocumentDetailViewModel @Inject constructor(
    private val repo: DocumentRepository,
) : ViewModel() {

    private val _html = MutableStateFlow<String?>(null)
    val html: StateFlow<String?> = _html.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    fun load(id: Int) {
        viewModelScope.launch {
            _html.value = null
            _error.value = null
            _isLoading.value = true
            try {
                _html.value = repo.loadContent(id)
            } catch (e: Exception) {
                _error.value = e.message ?: "Не удалось загрузить"
            } finally {
                _isLoading.value = false
            }
        }
    }
}
