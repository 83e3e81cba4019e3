package pw.otk.lk2.feature.cars.details

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import pw.otk.lk2.data.cars.EntryRequest
import pw.otk.lk2.data.cars.EntryRequestRepository

/**
 * Hosts the current [EntryRequest] being shown in the Details screen.
 *
 *  – [isCancelling] is toggled while a delete-request call is in flight.
 *  – We subscribe to the repository's active+archive flows via
 *    a watcher job; that way, if the item we're showing moves
 *    from Active to Archive, the `request` StateFlow updates and the
 *    screen re-renders against the latest snapshot.
 */
@HiltViewModel
class CarDetailsViewModel @Inject constructor(
  private val repo: EntryRequestRepository,
) : ViewModel() {

  private val _request = MutableStateFlow<EntryRequest?>(null)
  val request: StateFlow<EntryRequest?> = _request.asStateFlow()

  private val _isCancelling = MutableStateFlow(false)
  val isCancelling: StateFlow<Boolean> = _isCancelling.asStateFlow()

  private var watcherJob: Job? = null

  /**
   * Shows initial at once, before the repository flows emit; calling again cancels the previous
   * watcher so only one job writes _request.
   */
  fun initialize(initial: EntryRequest) {
    _request.value = initial
    watcherJob?.cancel()
    watcherJob = viewModelScope.launch {
      // Active is searched before archive, so an id present in both resolves to the active copy.
      combine(repo.activeRequests, repo.archiveRequests) { active, archive ->
        active.firstOrNull { it.id == initial.id }
          ?: archive.firstOrNull { it.id == initial.id }
      }.collect { current ->
        // Only overwrite when we actually found the id.
        if (current != null) _request.value = current
      }
    }
  }

  /**
   * Deletes the current request via the repository, flips [isCancelling]
   * for the duration of the call, and invokes [onDone] only on success.
   */
  fun cancel(onDone: () -> Unit) {
    // With nothing loaded this is a no-op and onDone is never called.
    val r = _request.value ?: return
    viewModelScope.launch {
      _isCancelling.value = true
      try {
        repo.deleteRequest(r.id)
        // Skipped if deleteRequest throws; finally still clears the flag.
        onDone()
      } finally {
        _isCancelling.value = false
      }
    }
  }

  override fun onCleared() {
    watcherJob?.cancel()
    super.onCleared()
  }
}
