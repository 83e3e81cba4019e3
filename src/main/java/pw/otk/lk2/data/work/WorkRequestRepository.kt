/*
 * Keeps one tenant's work requests, offices and contacts in state flows filled by ApiClient calls;
 * callers observe the read-only views and call the suspend loaders. Active requests come in one
 * fetch, while finished ones are paged by offset against a total that the server returns. Each
 * loader records the generation when it starts and discards its response if a tenant change from
 * AuthRepository has since run reset(). Loader failures become errorMessage text, but failures in
 * create and delete reach the caller.
 */
package pw.otk.lk2.data.work

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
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
class WorkRequestRepository @Inject constructor(
    private val client: ApiClient,
    auth: AuthRepository,
) {
    /**
     * Lives as long as the singleton and hosts the tenant watcher; the SupervisorJob keeps a
     * failed child from cancelling the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val _properties = MutableStateFlow<List<TenantProperty>>(emptyList())
    val properties: StateFlow<List<TenantProperty>> = _properties.asStateFlow()

    private val _contacts = MutableStateFlow<List<TenantContact>>(emptyList())
    val contacts: StateFlow<List<TenantContact>> = _contacts.asStateFlow()
    /**
     * Set only when a fetch leaves at least one of the two lists non-empty, so an empty or failed
     * load is tried again on the next call; reset() clears it.
     */
    private var propertiesLoaded = false

    private val _activeItems = MutableStateFlow<List<WorkRequest>>(emptyList())
    val activeItems: StateFlow<List<WorkRequest>> = _activeItems.asStateFlow()

    private val _doneItems = MutableStateFlow<List<WorkRequest>>(emptyList())
    val doneItems: StateFlow<List<WorkRequest>> = _doneItems.asStateFlow()

    private val _isLoadingActive = MutableStateFlow(false)
    val isLoadingActive: StateFlow<Boolean> = _isLoadingActive.asStateFlow()

    private val _isLoadingDone = MutableStateFlow(false)
    val isLoadingDone: StateFlow<Boolean> = _isLoadingDone.asStateFlow()

    private val _isSending = MutableStateFlow(false)
    val isSending: StateFlow<Boolean> = _isSending.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /**
     * True once at least one page has been fetched and the offset has reached the total.
     */
    val doneAllLoaded: Boolean
        get() = doneOffset >= doneTotal && doneOffset > 0
    /**
     * Also true while doneTotal is 0, which covers both the state before the first page and a
     * server total of zero.
     */
    val hasMoreDone: Boolean
        get() = doneTotal == 0 || doneOffset < doneTotal

    /**
     * Counts every fetched row, not only the completed ones, so it follows the server's position
     * in the unfiltered list.
     */
    @Volatile private var doneOffset = 0
    @Volatile private var doneTotal = 0
    /** Bumped by reset(), so a load that began before a tenant switch drops its result. */
    @Volatile private var generation = 0
    private val limit = 500

    init {
        // При смене арендатора — сбрасываем всё
        scope.launch {
            // drop(1) skips the first value emitted, so only a later tenant change triggers
            // reset().
            auth.currentTenantId
                .drop(1)
                .collect { reset() }
        }
    }

    fun reset() {
        // Bumped before the lists are cleared, so any load already in flight sees a different
        // generation and skips writing its stale result.
        generation++
        _activeItems.value = emptyList()
        _properties.value = emptyList()
        _contacts.value = emptyList()
        propertiesLoaded = false
        resetDone()
        _errorMessage.value = null
    }

    /**
     * Restarts only the done paging; active items, properties and contacts stay, and generation is
     * not bumped.
     */
    fun resetDone() {
        _doneItems.value = emptyList()
        doneOffset = 0
        doneTotal = 0
    }

    fun clearError() {
        _errorMessage.value = null
    }

    /** Загружает офисы и контакты арендатора (параллельно, кэшируется в рамках сессии). */
    suspend fun loadPropertiesAndContacts(tenantId: Int) {
        if (propertiesLoaded) return
        coroutineScope {
            awaitAll(
                async { loadPropertiesSafely(tenantId) },
                async { loadContactsSafely(tenantId) },
            )
        }
        propertiesLoaded = _properties.value.isNotEmpty() || _contacts.value.isNotEmpty()
    }

    private suspend fun loadPropertiesSafely(tenantId: Int) {
        val gen = generation
        try {
            // Keeps only rows whose is_active is 1; on failure the old list stays and a prefixed
            // message is set, whatever the generation.
            val list = client.requestTyped<List<TenantProperty>>(
                path = "/api/tenants/$tenantId/properties",
                method = "GET",
                body = null,
                serializer = ListSerializer(TenantProperty.serializer()),
            ).filter { it.is_active == 1 }
            if (gen == generation) _properties.value = list
        } catch (e: Exception) {
            _errorMessage.value = "Не удалось загрузить офисы: ${e.message}"
        }
    }

    private suspend fun loadContactsSafely(tenantId: Int) {
        val gen = generation
        try {
            val list = client.requestTyped<List<TenantContact>>(
                path = "/api/tenants/$tenantId/contacts",
                method = "GET",
                body = null,
                serializer = ListSerializer(TenantContact.serializer()),
            ).filter { it.is_active == 1 }
            if (gen == generation) _contacts.value = list
        } catch (e: Exception) {
            _errorMessage.value = "Не удалось загрузить контакты: ${e.message}"
        }
    }

    suspend fun loadActive() {
        _isLoadingActive.value = true
        val gen = generation
        try {
            val items = client.requestTyped<List<WorkRequest>>(
                path = "/api/work-requests?exclude_completed=1",
                method = "GET",
                body = null,
                serializer = ListSerializer(WorkRequest.serializer()),
            )
            if (gen == generation) _activeItems.value = items
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            _errorMessage.value = e.message
        } finally {
            // Cleared in every case, including when the result was dropped for an older
            // generation.
            _isLoadingActive.value = false
        }
    }

    suspend fun loadNextDonePage() {
        // Skips while a page is already loading, and once a nonzero total has been reached.
        if (_isLoadingDone.value) return
        if (doneTotal > 0 && doneOffset >= doneTotal) return
        _isLoadingDone.value = true
        val gen = generation
        try {
            val (page, total) = client.requestTypedWithTotal<List<WorkRequest>>(
                path = "/api/work-requests?order=desc&offset=$doneOffset&limit=$limit",
                method = "GET",
                body = null,
                serializer = ListSerializer(WorkRequest.serializer()),
            )
            // A page of the tenant before a switch is dropped, and the reset offset stays as is.
            if (gen != generation) return
            doneTotal = total
            doneOffset += page.size
            // Example: a 500-row page with 120 completed rows moves doneOffset from 0 to 500 and
            // appends 120 items, so the next request asks for offset=500.
            val completed = page.filter { it.isCompleted }
            _doneItems.value = _doneItems.value + completed
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            _errorMessage.value = e.message
        } finally {
            _isLoadingDone.value = false
        }
    }

    /**
     * Errors are not caught here and reach the caller; isSending is still cleared, and the lists
     * are not refreshed after a successful post.
     */
    suspend fun createWorkRequest(body: CreateWorkRequestBody) {
        _isSending.value = true
        try {
            client.requestTyped<EmptyData>(
                path = "/api/work-requests",
                method = "POST",
                body = client.json.encodeToString(CreateWorkRequestBody.serializer(), body).toByteArray(Charsets.UTF_8),
                serializer = EmptyData.serializer(),
            )
        } finally {
            _isSending.value = false
        }
    }

    /**
     * Sets no loading flag and leaves activeItems and doneItems unchanged; any failure propagates
     * to the caller.
     */
    suspend fun deleteWorkRequest(id: Int) {
        client.requestTyped<EmptyData>(
            path = "/api/work-requests/$id",
            method = "DELETE",
            body = null,
            serializer = EmptyData.serializer(),
        )
    }
}
