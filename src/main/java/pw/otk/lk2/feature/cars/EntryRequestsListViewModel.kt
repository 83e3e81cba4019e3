package pw.otk.lk2.feature.cars

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import pw.otk.lk2.data.auth.AuthRepository
import pw.otk.lk2.data.cars.EntryRequest
import pw.otk.lk2.data.cars.EntryRequestRepository

@HiltViewModel
class EntryRequestsListViewModel @Inject constructor(
    val repo: EntryRequestRepository,
    private val auth: AuthRepository,
) : ViewModel() {

    enum class Tab { Active, Archive }

    private val _tab = MutableStateFlow(Tab.Active)
    val tab: StateFlow<Tab> = _tab.asStateFlow()

    private val _searchText = MutableStateFlow("")
    val searchText: StateFlow<String> = _searchText.asStateFlow()
    fun setSearch(q: String) { _searchText.value = q }

    fun setTab(t: Tab) {
        _tab.value = t
        if (t == Tab.Archive) viewModelScope.launch { repo.loadArchiveIfNeeded() }
    }

    fun loadInitial() {
        viewModelScope.launch {
            auth.currentTenantId.value?.let { repo.loadInitial(it) }
        }
    }

    fun refresh() {
        viewModelScope.launch {
            if (_tab.value == Tab.Active) repo.loadActiveRequests() else repo.loadAllRequests()
        }
    }

    fun loadMoreArchive() {
        viewModelScope.launch { repo.loadMoreArchive() }
    }

    suspend fun resolveById(id: Int): EntryRequest? =
        repo.activeRequests.value.firstOrNull { it.id == id }
            ?: repo.archiveRequests.value.firstOrNull { it.id == id }
            ?: repo.fetchRequest(id)
}
