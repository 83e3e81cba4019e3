/*
 * Drives a two-tab visitor request list (Pending and Arrived) and leaves all loading to the
 * repository. The filter flow picks which repository call each load or refresh makes. Arrived
 * items stay in the repository between tab switches.
 */
package pw.otk.lk2.feature.visitor

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import pw.otk.lk2.data.auth.AuthRepository
import pw.otk.lk2.data.visitor.VisitorRepository

@HiltViewModel
class VisitorRequestsListViewModel @Inject constructor(
    val repo: VisitorRepository,
    private val auth: AuthRepository,
) : ViewModel() {

    enum class Filter { Pending, Arrived }

    private val _filter = MutableStateFlow(Filter.Pending)
    val filter: StateFlow<Filter> = _filter.asStateFlow()

    /**
     * Switching tabs loads at once. Re-selecting the current tab also calls the load.
     */
    fun setFilter(f: Filter) {
        _filter.value = f
        loadCurrentTab()
    }

    fun loadInitial() {
        viewModelScope.launch {
            // With no current tenant, only the entrance load is skipped. The tab load below still
            // runs.
            val tenantId = auth.currentTenantId.value ?: return@launch
            if (!repo.entrancesLoaded.value) repo.loadEntrances(tenantId)
        }
        // This runs in its own coroutine, so it doesn't wait for the entrances.
        loadCurrentTab()
    }

    fun loadCurrentTab() {
        viewModelScope.launch {
            when (_filter.value) {
                Filter.Pending -> repo.loadPending()
                // Fetches only while the list is empty, so returning to Arrived keeps the items
                // already loaded.
                Filter.Arrived -> if (repo.arrivedItems.value.isEmpty()) repo.loadNextArrivedPage()
            }
        }
    }

    fun refresh() {
        viewModelScope.launch {
            when (_filter.value) {
                Filter.Pending -> repo.loadPending()
                Filter.Arrived -> {
                    // Unlike loadCurrentTab, this always fetches, after resetArrived, even if
                    // items exist.
                    repo.resetArrived()
                    repo.loadNextArrivedPage()
                }
            }
        }
    }

    fun loadMoreArrived() {
        viewModelScope.launch { repo.loadNextArrivedPage() }
    }
}
