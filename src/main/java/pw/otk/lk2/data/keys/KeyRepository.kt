/*
 * Caches key-recipient data for the current tenant (recipient lists, tenant employees and a recent
 * log) and exposes each as a read-only StateFlow with its own loading flag; recipients and
 * employees also get an error flag. Each load method captures the generation counter before its
 * request and publishes only if the counter is unchanged. reset(), which runs on each tenant
 * change seen in init, bumps that counter, so results from requests begun earlier are discarded.
 * addRecipient and deleteRecipient return or throw directly and leave the cached flows untouched.
 */
package pw.otk.lk2.data.keys

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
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
class KeyRepository @Inject constructor(
    private val client: ApiClient,
    auth: AuthRepository
) {
    /**
     * SupervisorJob keeps a failure in one launched child from cancelling the scope; the scope is
     * tied to this singleton and is not cancelled here.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val _tenantData = MutableStateFlow<List<KeyTenantData>>(emptyList())
    val tenantData: StateFlow<List<KeyTenantData>> = _tenantData.asStateFlow()

    private val _persons = MutableStateFlow<List<KeyPerson>>(emptyList())
    val persons: StateFlow<List<KeyPerson>> = _persons.asStateFlow()

    private val _logEntries = MutableStateFlow<List<KeyLogEntry>>(emptyList())
    val logEntries: StateFlow<List<KeyLogEntry>> = _logEntries.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _isLoadingPersons = MutableStateFlow(false)
    val isLoadingPersons: StateFlow<Boolean> = _isLoadingPersons.asStateFlow()

    private val _isLoadingLog = MutableStateFlow(false)
    val isLoadingLog: StateFlow<Boolean> = _isLoadingLog.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _personsError = MutableStateFlow<String?>(null)
    val personsError: StateFlow<String?> = _personsError.asStateFlow()

    /** Bumped by reset(), so a load that began before a tenant switch drops its result. */
    @Volatile private var generation = 0

    init {
        // Clear cached data whenever the tenant changes (the initial value is skipped)
        scope.launch {
            // drop(1) skips the first value emitted on subscription, so only later tenant changes
            // trigger reset().
            auth.currentTenantId.drop(1).collect { reset() }
        }
    }

    /**
     * Loading flags are not touched, so a request already in flight still clears its own flag in
     * its finally block; its result is dropped.
     */
    fun reset() {
        generation++
        _tenantData.value = emptyList()
        _persons.value = emptyList()
        _logEntries.value = emptyList()
        _error.value = null
        _personsError.value = null
    }

    fun clearError() {
        _error.value = null
    }

    fun clearPersonsError() {
        _personsError.value = null
    }

    suspend fun load(tenantId: Int?) {
        _isLoading.value = true
        _error.value = null
        // For example, if a load starts with gen 3 and a tenant switch makes generation 4 before
        // the response arrives, the comparison 3 == 4 fails and the cleared list stays empty.
        val gen = generation
        try {
            // A null tenantId sends the request without the tenant_id query parameter.
            val path = if (tenantId != null)
                "/api/key-recipients?tenant_id=$tenantId"
            else
                "/api/key-recipients"
            val result = client.requestTyped(path, "GET", null, ListSerializer(KeyTenantData.serializer()))
            if (gen == generation) _tenantData.value = result
        } catch (e: Exception) {
            // A fixed fallback text is used when the exception carries no message.
            _error.value = e.message ?: "Не удалось загрузить"
        } finally {
            _isLoading.value = false
        }
    }

    suspend fun loadPersons() {
        _isLoadingPersons.value = true
        _personsError.value = null
        val gen = generation
        try {
            val result = client.requestTyped(
                "/api/tenant-skud-employees", "GET", null,
                ListSerializer(KeyPerson.serializer())
            )
            // Dismissed employees are filtered out before publishing, so persons holds only
            // entries whose isDismissed is false.
            if (gen == generation) _persons.value = result.filter { !it.isDismissed }
        } catch (e: Exception) {
            _personsError.value = e.message ?: "Не удалось загрузить"
        } finally {
            _isLoadingPersons.value = false
        }
    }

    /**
     * The body is encoded with the client's own Json configuration as UTF-8 bytes. The method
     * returns the id from the server response, and any request failure propagates to the caller.
     */
    suspend fun addRecipient(tenantId: Int, unitId: Int, personId: Int): Int {
        val body = AddKeyRecipientBody(tenantId, unitId, personId)
        val bytes = client.json.encodeToString(AddKeyRecipientBody.serializer(), body)
            .toByteArray(Charsets.UTF_8)
        val resp = client.requestTyped(
            "/api/key-recipients", "POST", bytes,
            AddKeyRecipientResponse.serializer()
        )
        return resp.id
    }

    suspend fun deleteRecipient(id: Int) {
        // EmptyData means the response content is not used, and errors propagate to the caller.
        client.requestTyped("/api/key-recipients/$id", "DELETE", null, EmptyData.serializer())
    }

    /**
     * Unlike the other loads, a failure here is swallowed. No error flow is set, and the previous
     * entries stay in place. The query asks the server for at most 100 entries.
     */
    suspend fun loadLog() {
        _isLoadingLog.value = true
        val gen = generation
        try {
            val result = client.requestTyped(
                "/api/key-recipients/log?limit=100", "GET", null,
                ListSerializer(KeyLogEntry.serializer())
            )
            if (gen == generation) _logEntries.value = result
        } catch (_: Exception) {
        } finally {
            _isLoadingLog.value = false
        }
    }
}
