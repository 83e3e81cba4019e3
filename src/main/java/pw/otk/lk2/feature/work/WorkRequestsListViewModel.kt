/*
 * Tracks which tab of the work-request list is selected and turns selection, the first load,
 * refresh and paging into WorkRequestRepository calls, each launched in viewModelScope. The lists
 * themselves live in the repository, which the screen reaches through the public repo property.
 */
package pw.otk.lk2.feature.work

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import pw.otk.lk2.data.auth.AuthRepository
import pw.otk.lk2.data.work.WorkRequestRepository

@HiltViewModel
class WorkRequestsListViewModel @Inject constructor(
    val repo: WorkRequestRepository,
    authRepository: AuthRepository,
) : ViewModel() {

    enum class Filter { Active, Done }

    private val _filter = MutableStateFlow(Filter.Active)
    val filter: StateFlow<Filter> = _filter.asStateFlow()

    fun setFilter(f: Filter) {
        _filter.value = f
        loadCurrentTab()
    }

    fun loadInitial() {
        loadCurrentTab()
    }

    fun loadCurrentTab() {
        viewModelScope.launch {
            when (_filter.value) {
                Filter.Active -> repo.loadActive()
                // Active reloads on every visit, but Done loads only while its list is empty, so
                // returning to Done keeps the pages already fetched.
                Filter.Done -> if (repo.doneItems.value.isEmpty()) repo.loadNextDonePage()
            }
        }
    }

    fun refresh() {
        viewModelScope.launch {
            when (_filter.value) {
                Filter.Active -> repo.loadActive()
                Filter.Done -> {
                    // The reset runs before the page load in the same coroutine, so the load that
                    // follows starts from the cleared Done state.
                    repo.resetDone()
                    repo.loadNextDonePage()
                }
            }
        }
    }

    fun loadMoreDone() {
        viewModelScope.launch { repo.loadNextDonePage() }
    }
}
