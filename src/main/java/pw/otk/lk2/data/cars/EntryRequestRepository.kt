/*
 * Keeps the entry requests of the current tenant as StateFlows: the active list, a paged archive
 * with its server total, active entrances, purposes, loading flags and the last error message.
 * Every read goes through ApiClient. Each load saves the generation counter before the call and
 * publishes its result only if reset() has not bumped the counter in the meantime. A collector
 * started in init calls reset() whenever AuthRepository reports a new tenant. Create, update and
 * cancel mark the archive stale and reload the active list, while delete removes the item from the
 * local lists.
 */
package pw.otk.lk2.data.cars

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer

import pw.otk.lk2.data.api.ApiClient
import pw.otk.lk2.data.api.EmptyData
import pw.otk.lk2.data.auth.AuthRepository

@Singleton
class EntryRequestRepository @Inject constructor(
    private val client: ApiClient,
    auth: AuthRepository,
) {

    /**
     * SupervisorJob keeps one failed child from cancelling the scope; here the scope runs only the
     * tenant collector.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val _activeRequests = MutableStateFlow<List<EntryRequest>>(emptyList())
    val activeRequests: StateFlow<List<EntryRequest>> = _activeRequests.asStateFlow()

    private val _archiveRequests = MutableStateFlow<List<EntryRequest>>(emptyList())
    val archiveRequests: StateFlow<List<EntryRequest>> = _archiveRequests.asStateFlow()
    private val _archiveTotalCount = MutableStateFlow(0)
    val archiveTotalCount: StateFlow<Int> = _archiveTotalCount.asStateFlow()
    /**
     * Compares items received with the server total: 500 of 1200 gives true, 1200 of 1200 gives
     * false, and an empty archive with total 0 gives false.
     */
    val hasMoreArchive: Boolean get() = _archiveRequests.value.size < _archiveTotalCount.value

    private val _entrances = MutableStateFlow<List<Entrance>>(emptyList())
    val entrances: StateFlow<List<Entrance>> = _entrances.asStateFlow()

    private val _purposes = MutableStateFlow<List<EntryPurpose>>(emptyList())
    val purposes: StateFlow<List<EntryPurpose>> = _purposes.asStateFlow()

    private val _isLoadingActive = MutableStateFlow(false)
    val isLoadingActive: StateFlow<Boolean> = _isLoadingActive.asStateFlow()

    private val _isLoadingAll = MutableStateFlow(false)
    val isLoadingAll: StateFlow<Boolean> = _isLoadingAll.asStateFlow()

    private val _isLoadingMoreArchive = MutableStateFlow(false)
    val isLoadingMoreArchive: StateFlow<Boolean> = _isLoadingMoreArchive.asStateFlow()

    private val _isSending = MutableStateFlow(false)
    val isSending: StateFlow<Boolean> = _isSending.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /**
     * Set only after a successful first archive page; reset() and the create, update and cancel
     * calls clear it so that loadArchiveIfNeeded fetches again.
     */
    @Volatile private var archiveLoaded = false
    /**
     * Count of archive items received so far, sent as the offset of the next page.
     */
    @Volatile private var archiveOffset = 0
    /** Bumped by reset(), so a load that began before a tenant switch drops its result. */
    @Volatile private var generation = 0
    /**
     * Page size put into every archive URL.
     */
    private val archiveLimit = 500

    init {
        // Drop the initial emission so reset only runs when tenant actually changes.
        scope.launch {
            auth.currentTenantId.drop(1).collect { reset() }
        }
    }

    /**
     * Loading flags are not touched, so a request already in flight still clears its own flag; its
     * result is dropped.
     */
    fun reset() {
        // Any load that saved the old value now sees a mismatch and discards its response instead
        // of refilling lists that have just been cleared.
        generation++
        _activeRequests.value = emptyList()
        _archiveRequests.value = emptyList()
        _archiveTotalCount.value = 0
        archiveOffset = 0
        _entrances.value = emptyList()
        _purposes.value = emptyList()
        archiveLoaded = false
        _errorMessage.value = null
    }

    fun clearError() {
        _errorMessage.value = null
    }

    /**
     * Any failure yields null; no flag or error message is touched.
     */
    suspend fun fetchRequest(id: Int): EntryRequest? = runCatching {
        client.requestTyped("/api/entry-requests/$id", "GET", null, EntryRequest.serializer())
    }.getOrNull()

    /** Активные заявки + справочники. */
    suspend fun loadInitial(tenantId: Int) {
        // Starts the three loads at once and returns when all have finished; each loader records
        // or swallows its own errors.
        coroutineScope {
            listOf(
                async { loadActiveRequests() },
                async { loadEntrances(tenantId) },
                async { loadPurposes(tenantId) },
            ).awaitAll()
        }
    }

    suspend fun loadActiveRequests() {
        _isLoadingActive.value = true
        // Snapshot compared after the network call to detect a reset in between.
        val gen = generation
        try {
            val list = client.requestTyped(
                "/api/entry-requests?exclude_completed=1",
                "GET", null, ListSerializer(EntryRequest.serializer()),
            )
            if (gen == generation) _activeRequests.value = list
        } catch (e: Exception) {
            // Keeps the exception's message, which may be null; the current list stays as it was.
            _errorMessage.value = e.message
        } finally {
            _isLoadingActive.value = false
        }
    }

    /** Первая страница архива; дальше — [loadMoreArchive]. */
    suspend fun loadAllRequests() {
        _isLoadingAll.value = true
        val gen = generation
        try {
            // Returns the decoded page together with the total count reported by the server.
            val (list, total) = client.requestTypedWithTotal(
                archivePath(0), "GET", null, ListSerializer(EntryRequest.serializer()),
            )
            // The return still runs finally, so the loading flag is cleared even when the result
            // is dropped.
            if (gen != generation) return
            _archiveRequests.value = list
            _archiveTotalCount.value = total
            // The next page starts after what was received, e.g. offset 500 after a full first
            // page.
            archiveOffset = list.size
            archiveLoaded = true
        } catch (e: Exception) {
            _errorMessage.value = e.message
        } finally {
            _isLoadingAll.value = false
        }
    }

    /** Подгружает следующую страницу архива (по [hasMoreArchive]). */
    suspend fun loadMoreArchive() {
        // Ignores a call while a page is already loading or once every item counted by the total
        // has arrived.
        if (_isLoadingMoreArchive.value || !hasMoreArchive) return
        _isLoadingMoreArchive.value = true
        val gen = generation
        try {
            val (list, total) = client.requestTypedWithTotal(
                archivePath(archiveOffset), "GET", null, ListSerializer(EntryRequest.serializer()),
            )
            if (gen != generation) return
            // Pages are appended: with offset 500 and a page of 500 items, the list grows to 1000
            // and the offset becomes 1000.
            _archiveRequests.value = _archiveRequests.value + list
            // The total is refreshed on every page, so hasMoreArchive follows server-side changes.
            _archiveTotalCount.value = total
            archiveOffset += list.size
        } catch (e: Exception) {
            _errorMessage.value = e.message
        } finally {
            _isLoadingMoreArchive.value = false
        }
    }

    suspend fun loadArchiveIfNeeded() {
        // Runs the first-page load only if no successful archive load has happened since the last
        // reset or mutation.
        if (!archiveLoaded) loadAllRequests()
    }

    /**
     * Only used requests, newest first, one page of archiveLimit items starting at offset.
     */
    private fun archivePath(offset: Int) =
        "/api/entry-requests?status=used&order=desc&limit=$archiveLimit&offset=$offset"

    suspend fun loadEntrances(tenantId: Int) {
        val gen = generation
        try {
            val list = client.requestTyped(
                "/api/tenants/$tenantId/entrances", "GET", null,
                ListSerializer(Entrance.serializer()),
            )
            // Inactive entrances are filtered out; on failure the previous list is left unchanged.
            if (gen == generation) _entrances.value = list.filter { it.isActive }
        } catch (_: Throwable) {}
    }

    suspend fun loadPurposes(tenantId: Int) {
        val gen = generation
        try {
            val list = client.requestTyped(
                "/api/entry-requests/purposes?tenant_id=$tenantId", "GET", null,
                ListSerializer(EntryPurpose.serializer()),
            )
            if (gen == generation) _purposes.value = list
        } catch (_: Throwable) {}
    }

    /**
     * Errors are not caught here, so they reach the caller; only the isSending flag is restored in
     * finally.
     */
    suspend fun createRequest(body: CreateEntryRequestBody) {
        _isSending.value = true
        try {
            // The body is encoded with the client's own Json instance before it is sent as raw
            // bytes.
            val bytes = client.json.encodeToString(CreateEntryRequestBody.serializer(), body)
                .toByteArray()
            // The response is decoded but not used; success alone triggers the refresh below.
            client.requestTyped("/api/entry-requests", "POST", bytes, CreateEntryResponse.serializer())
            // The archive may now be out of date, so the next loadArchiveIfNeeded fetches it
            // again.
            archiveLoaded = false
            loadActiveRequests()
        } finally {
            _isSending.value = false
        }
    }

    suspend fun updateRequest(id: Int, body: CreateEntryRequestBody) {
        _isSending.value = true
        try {
            val bytes = client.json.encodeToString(CreateEntryRequestBody.serializer(), body)
                .toByteArray()
            // Same flow as createRequest, but a PUT to the request's own path.
            client.requestTyped("/api/entry-requests/$id", "PUT", bytes, CreateEntryResponse.serializer())
            archiveLoaded = false
            loadActiveRequests()
        } finally {
            _isSending.value = false
        }
    }

    /**
     * Unlike create and update, failures go to errorMessage instead of being thrown, and isSending
     * is not set.
     */
    suspend fun cancelRequest(id: Int) {
        try {
            client.requestTyped("/api/entry-requests/$id/cancel", "POST", null, EmptyData.serializer())
            archiveLoaded = false
            loadActiveRequests()
        } catch (e: Exception) {
            _errorMessage.value = e.message
        }
    }

    suspend fun deleteRequest(id: Int) {
        try {
            client.requestTyped("/api/entry-requests/$id", "DELETE", null, EmptyData.serializer())
            // After a successful DELETE the item is dropped from both local lists without a
            // refetch.
            _activeRequests.value = _activeRequests.value.filter { it.id != id }
            _archiveRequests.value = _archiveRequests.value.filter { it.id != id }
        } catch (e: Exception) {
            _errorMessage.value = e.message
        }
    }
}
