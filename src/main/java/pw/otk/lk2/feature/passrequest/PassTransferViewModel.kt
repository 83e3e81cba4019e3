/*
 * Holds the state of a pass-transfer screen as read-only StateFlows backed by private mutable
 * flows that only this class writes. load fetches the list of transfer targets from
 * StaffRepository, and transfer asks the repository to move a pass from one employee to another.
 * Each runs in viewModelScope, raises its own busy flag for the duration of the call and lowers it
 * in finally. A failure stores the exception message in that operation's error flow. The transfer
 * error stays set until clearTransferError is called.
 */
package pw.otk.lk2.feature.passrequest

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import pw.otk.lk2.data.staff.StaffRepository
import pw.otk.lk2.data.staff.TransferTarget

@HiltViewModel
class PassTransferViewModel @Inject constructor(
    private val repo: StaffRepository,
) : ViewModel() {

    private val _targets = MutableStateFlow<List<TransferTarget>>(emptyList())
    val targets: StateFlow<List<TransferTarget>> = _targets.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _isTransferring = MutableStateFlow(false)
    val isTransferring: StateFlow<Boolean> = _isTransferring.asStateFlow()

    private val _loadError = MutableStateFlow<String?>(null)
    val loadError: StateFlow<String?> = _loadError.asStateFlow()

    private val _transferError = MutableStateFlow<String?>(null)
    val transferError: StateFlow<String?> = _transferError.asStateFlow()

    /** True когда список содержит цели из двух или более тенантов. */
    val isMultiTenant: Boolean get() = _targets.value.mapNotNull { it.tenant_name }.toSet().size > 1

    /**
     * Resets loadError before fetching. On failure the previous targets are kept, not emptied. An
     * exception with a null message leaves loadError null even though the load failed.
     */
    fun load() {
        viewModelScope.launch {
            _isLoading.value = true
            _loadError.value = null
            try {
                _targets.value = repo.loadTransferTargets()
            } catch (e: Exception) {
                _loadError.value = e.message
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * transferPass takes the source employee first, then the pass id, then the target, which is
     * not this method's parameter order. onDone runs only when transferPass returns without
     * throwing. An earlier transferError is not reset here.
     */
    fun transfer(passId: Int, fromEmployeeId: Int, toEmployeeId: Int, onDone: () -> Unit) {
        viewModelScope.launch {
            _isTransferring.value = true
            try {
                repo.transferPass(fromEmployeeId, passId, toEmployeeId)
                onDone()
            } catch (e: Exception) {
                _transferError.value = e.message
            } finally {
                _isTransferring.value = false
            }
        }
    }

    /**
     * Sets the error back to null so that observers of transferError see no error.
     */
    fun clearTransferError() { _transferError.value = null }
}
