package pw.otk.lk2.feature.keys

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import pw.otk.lk2.data.api.ApiException
import pw.otk.lk2.data.auth.AuthRepository
import pw.otk.lk2.data.keys.KeyRepository

@HiltViewModel
class KeysViewModel @Inject constructor(
    private val repo: KeyRepository,
    private val auth: AuthRepository,
) : ViewModel() {

    val tenantData = repo.tenantData
    val persons = repo.persons
    val logEntries = repo.logEntries
    val isLoading = repo.isLoading
    val isLoadingPersons = repo.isLoadingPersons
    val isLoadingLog = repo.isLoadingLog
    val error = repo.error
    val personsError = repo.personsError
    val currentTenantId = auth.currentTenantId

    private val _deletingId = MutableStateFlow<Int?>(null)
    val deletingId: StateFlow<Int?> = _deletingId.asStateFlow()

    /** Error from a failed delete attempt. */
    private val _deleteError = MutableStateFlow<String?>(null)
    val deleteError: StateFlow<String?> = _deleteError.asStateFlow()

    /** True while the picker's add requests are in flight. */
    private val _isAdding = MutableStateFlow(false)
    val isAdding: StateFlow<Boolean> = _isAdding.asStateFlow()

    /** Person ids processed during the current picker visit. The set is
     *  cleared by [resetPickerSession]. */
    private val _sessionProcessedIds = MutableStateFlow<Set<Int>>(emptySet())
    val sessionProcessedIds: StateFlow<Set<Int>> = _sessionProcessedIds.asStateFlow()

    /** Outcome of the last "Добавить" session; cleared by [resetPickerSession]. */
    data class AddResult(val added: Int, val skipped: Int, val failed: Int)
    private val _lastAddResult = MutableStateFlow<AddResult?>(null)
    val lastAddResult: StateFlow<AddResult?> = _lastAddResult.asStateFlow()

    fun clearError() = repo.clearError()
    fun clearPersonsError() = repo.clearPersonsError()
    fun clearDeleteError() { _deleteError.value = null }

    /** Wipes the picker session state so the next picker visit starts
     *  clean and `lastAddResult` is null. */
    fun resetPickerSession() {
        _sessionProcessedIds.value = emptySet()
        _lastAddResult.value = null
    }

    fun load() { viewModelScope.launch { repo.load(currentTenantId.value) } }
    fun loadPersons() { viewModelScope.launch { repo.loadPersons() } }
    fun loadLog() { viewModelScope.launch { repo.loadLog() } }

    fun deleteRecipient(recipientId: Int) {
        viewModelScope.launch {
            _deletingId.value = recipientId
            try {
                repo.deleteRecipient(recipientId)
                // Reload to reflect the new state
                repo.load(currentTenantId.value)
            } catch (e: Exception) {
                // Surface the error to the user
                _deleteError.value = e.message ?: "Не удалось удалить"
            } finally {
                // Runs on success and failure alike, so the marker never stays set.
                _deletingId.value = null
            }
        }
    }

    /**
     * Add every person in [personIds] to the unit's key list by firing one
     * request per person in parallel, with at most 8 in flight at a time.
     * Every processed person is added to [sessionProcessedIds] right away; after
     * all requests land the repo reloads and [onDone] is called.
     *
     * A 422 from the server counts as SKIPPED; any other failure counts as
     * FAILED. Partial failure never blocks the reload or [onDone].
     */
    fun addSelected(tenantId: Int, unitId: Int, personIds: List<Int>, onDone: () -> Unit) {
        // An empty list returns before launching, so isAdding, lastAddResult and the session set
        // stay untouched and onDone is never called.
        if (personIds.isEmpty()) return
        viewModelScope.launch {
            _isAdding.value = true
            // A new semaphore per call caps each call at 8 requests; two overlapping calls can
            // have up to 16 in flight.
            val semaphore = Semaphore(permits = 8)
            // One parallel pass, then partition by outcome for the summary count.
            val outcomes = coroutineScope {
                personIds.map { personId ->
                    async {
                        semaphore.withPermit {
                            val outcome = sendOne(tenantId, unitId, personId)
                            // Mask the person in the picker on any outcome.
                            _sessionProcessedIds.value = _sessionProcessedIds.value + personId
                            outcome
                        }
                    }
                }.awaitAll()
            }
            val added = outcomes.count { it == Outcome.Added }
            val skipped = outcomes.count { it == Outcome.Skipped }
            val failed = outcomes.count { it == Outcome.Failed }
            // Counts always sum to personIds.size; for 5 ids with 3 successes, one 422 and one
            // timeout this is AddResult(3, 1, 1).
            _lastAddResult.value = AddResult(added, skipped, failed)
            // Cleared before the reload, so reload progress shows only through isLoading.
            _isAdding.value = false
            // Pull the fresh server state.
            repo.load(currentTenantId.value)
            // Called only after the reload returns.
            onDone()
        }
    }

    /** One attempt to add a person; returns a bucketed [Outcome] instead of throwing. */
    private suspend fun sendOne(tenantId: Int, unitId: Int, personId: Int): Outcome = try {
        repo.addRecipient(tenantId, unitId, personId)
        Outcome.Added
    } catch (e: ApiException.Http) {
        // Only status 422 counts as Skipped; every other HTTP status counts as Failed.
        if (e.status == 422) Outcome.Skipped else Outcome.Failed
    } catch (_: Exception) {
        Outcome.Failed
    }

    private enum class Outcome { Added, Skipped, Failed }
}
