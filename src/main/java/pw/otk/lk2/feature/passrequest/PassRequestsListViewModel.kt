/*
 * Tracks which pass-request tab is selected and starts repository loads in viewModelScope without
 * keeping their results here, so lists must be read from the repository. It also picks the Russian
 * plural form of "employee" for a count.
 */
package pw.otk.lk2.feature.passrequest

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import pw.otk.lk2.data.staff.PassRequestRepository

@HiltViewModel
class PassRequestsListViewModel @Inject constructor(
    val repo: PassRequestRepository,
) : ViewModel() {

    enum class Filter { Active, Done }

    private val _filter = MutableStateFlow(Filter.Active)
    val filter: StateFlow<Filter> = _filter.asStateFlow()

    fun setFilter(f: Filter) {
        // The value is set before loadCurrent so that its launched coroutine reads the new tab.
        _filter.value = f
        loadCurrent()
    }

    /** Загружает активные и все заявки параллельно при первом открытии. */
    fun loadInitial() {
        viewModelScope.launch {
            // Both requests run concurrently, and the call returns before either finishes.
            awaitAll(
                async { repo.loadActive() },
                async { repo.loadAll() },
            )
        }
    }

    /** Загружает только активные ИЛИ все (на переключение вкладки). */
    fun loadCurrent() {
        viewModelScope.launch {
            when (_filter.value) {
                Filter.Active -> repo.loadActive()
                // The Done tab loads the full list, not a done-only one.
                Filter.Done -> repo.loadAll()
            }
        }
    }

    /** Обновление обоих списков. */
    fun refresh() {
        viewModelScope.launch {
            awaitAll(
                async { repo.loadActive() },
                async { repo.loadAll() },
            )
        }
    }
}

/** Русское склонение «сотрудник/сотрудника/сотрудников» по числу. */
fun russianEmployeesPlural(n: Int): String {
    // Worked cases: 21 gives "сотрудник", 11 and 12 give "сотрудников", 22 gives "сотрудника".
    // Negative counts keep their sign under %, so -1 falls to "сотрудников".
    val mod10 = n % 10
    val mod100 = n % 100
    return when {
        mod10 == 1 && mod100 != 11 -> "сотрудник"
        mod10 in 2..4 && (mod100 !in 12..14) -> "сотрудника"
        else -> "сотрудников"
    }
}
