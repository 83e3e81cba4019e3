/*
 * Holds the staff list screen's filter, multi-selection and bulk-action error as StateFlows over
 * the employees kept by StaffRepository. Loading and bulk operations run in viewModelScope through
 * the repository, while filtering and selection lookup read snapshots synchronously. Changing the
 * filter or finishing a bulk action successfully clears the selection. A failure leaves its
 * message in bulkError until clearBulkError runs. Also supplies Russian plural forms of the word
 * for employee.
 */
package pw.otk.lk2.feature.staff

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import pw.otk.lk2.data.staff.Employee
import pw.otk.lk2.data.staff.StaffRepository

@HiltViewModel
class StaffListViewModel @Inject constructor(
    val repo: StaffRepository,
) : ViewModel() {

    enum class Filter { All, Active, Fired }

    enum class BulkAction(val label: String, val isDanger: Boolean, val confirmLabel: String) {
        Dismiss("Уволить", true, "Уволить"),
        UnblockPasses("Разблокировать пропуска", false, "Разблокировать"),
        BlockPasses("Заблокировать пропуска", true, "Заблокировать"),
        /**
         * executeBulk returns at once for PassRequest, and its confirm label is empty.
         */
        PassRequest("Заявка на пропуска", false, ""),
    }

    private val _filter = MutableStateFlow(Filter.Active)
    val filter: StateFlow<Filter> = _filter.asStateFlow()

    private val _selectedIds = MutableStateFlow<Set<Int>>(emptySet())
    val selectedIds: StateFlow<Set<Int>> = _selectedIds.asStateFlow()

    private val _bulkError = MutableStateFlow<String?>(null)
    val bulkError: StateFlow<String?> = _bulkError.asStateFlow()

    fun setFilter(value: Filter) {
        _filter.value = value
        // Rows hidden by the new filter do not stay selected.
        clearSelection()
    }

    fun toggleSelection(id: Int) {
        val current = _selectedIds.value.toMutableSet()
        if (current.contains(id)) current.remove(id) else current.add(id)
        _selectedIds.value = current
    }

    fun clearSelection() {
        _selectedIds.value = emptySet()
    }

    fun selectAll(ids: List<Int>) {
        _selectedIds.value = ids.toSet()
    }

    fun loadInitial() {
        // Loads only while the repository holds no employees, so an empty loaded list also
        // triggers a reload on the next call.
        if (repo.employees.value.isEmpty()) {
            refresh()
        }
    }

    fun refresh() {
        viewModelScope.launch {
            repo.load()
        }
    }

    /**
     * Reads the filter's current value rather than collecting the flow, so callers must recompute
     * when filter emits.
     */
    fun filtered(employees: List<Employee>): List<Employee> = when (_filter.value) {
        Filter.All -> employees
        Filter.Active -> employees.filter { !it.isDismissed }
        Filter.Fired -> employees.filter { it.isDismissed }
    }

    fun selectedEmployees(): List<Employee> {
        val ids = _selectedIds.value
        return repo.employees.value.filter { ids.contains(it.id) }
    }

    fun executeBulk(action: BulkAction) {
        if (action == BulkAction.PassRequest) return
        // Ids are snapshotted before launching, so later selection changes do not alter this
        // batch.
        val ids = _selectedIds.value.toList()
        viewModelScope.launch {
            try {
                when (action) {
                    BulkAction.Dismiss -> repo.bulkDismiss(ids)
                    BulkAction.BlockPasses -> repo.bulkBlockPasses(ids)
                    BulkAction.UnblockPasses -> repo.bulkUnblockPasses(ids)
                    BulkAction.PassRequest -> {}
                }
                // Selection is cleared only on success, so a failed batch stays selected for a
                // retry.
                clearSelection()
            } catch (e: Exception) {
                _bulkError.value = e.message ?: "Не удалось выполнить действие"
            }
        }
    }

    fun clearBulkError() {
        _bulkError.value = null
    }
}

/** Русское «сотрудник / сотрудника / сотрудников» по числу. */
fun russianEmployeesPlural(n: Int): String {
    // For example, 21 gives mod10 1 and mod100 21 and takes the first form, 11 falls to the third,
    // and 23 takes the second.
    val mod10 = n % 10
    val mod100 = n % 100
    return when {
        mod10 == 1 && mod100 != 11 -> "сотрудник"
        mod10 in 2..4 && (mod100 !in 12..14) -> "сотрудника"
        else -> "сотрудников"
    }
}
