/*
 * Keeps the current tenant's access-control employees and the passes of one employee in state
 * flows, and makes the server calls that read and change them. The loaders go through
 * ApiClient.requestTyped and publish their results to the flows, storing failures in errorMessage
 * instead of throwing. Mutation requests are not caught, so their errors reach the caller, and
 * several of them then refresh state through load or loadPasses. A generation counter shared by
 * reset and the loaders discards results of fetches begun before a tenant change. Photo transfer
 * bypasses ApiClient and calls OkHttpClient directly on the IO dispatcher.
 */
package pw.otk.lk2.data.staff

import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.serialization.builtins.ListSerializer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import pw.otk.lk2.data.api.ApiClient
import pw.otk.lk2.data.api.ApiConfig
import pw.otk.lk2.data.api.ApiException
import pw.otk.lk2.data.api.EmptyData
import pw.otk.lk2.data.auth.AuthRepository

@Singleton
class StaffRepository @Inject constructor(
    private val client: ApiClient,
    private val httpClient: OkHttpClient,
    auth: AuthRepository,
) {
    /**
     * SupervisorJob keeps a failing child from cancelling the scope; the only coroutine launched
     * here is the tenant-change collector from init, which lives as long as the singleton.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val _employees = MutableStateFlow<List<Employee>>(emptyList())
    val employees: StateFlow<List<Employee>> = _employees.asStateFlow()

    private val _passes = MutableStateFlow<List<EmployeePass>>(emptyList())
    val passes: StateFlow<List<EmployeePass>> = _passes.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _isLoadingPasses = MutableStateFlow(false)
    val isLoadingPasses: StateFlow<Boolean> = _isLoadingPasses.asStateFlow()

    private val _isSending = MutableStateFlow(false)
    val isSending: StateFlow<Boolean> = _isSending.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /** Bumped by reset(), so a load that began before a tenant switch drops its result. */
    @Volatile private var generation = 0
    /**
     * Set by a load call that arrives while another load is running; the running load clears it
     * and fetches once more, so any number of such calls collapse into one extra fetch.
     */
    @Volatile private var reloadRequested = false

    init {
        // Сброс при смене компании (репозиторий — singleton, данные относятся к старому tenant).
        // drop(1) пропускает initial-emission, иначе сброс случится сразу при подписке.
        scope.launch { auth.currentTenantId.drop(1).collect { reset() } }
    }

    /**
     * Computed from the current snapshot on each read, so it is not observable itself; re-read it
     * after employees emits. Three employees with one dismissed give activeCount 2 and
     * dismissedCount 1.
     */
    val activeCount: Int get() = _employees.value.count { !it.isDismissed }
    val dismissedCount: Int get() = _employees.value.count { it.isDismissed }

    /**
     * Loading flags are left alone, so a fetch still in flight keeps its flag true until it ends,
     * and its result is then dropped because its captured generation no longer matches.
     */
    fun reset() {
        generation++
        _employees.value = emptyList()
        _passes.value = emptyList()
        _errorMessage.value = null
    }

    fun clearError() { _errorMessage.value = null }

    suspend fun load() {
        // A second call while a load is running returns at once and has that load fetch once
        // more when it ends, so a refresh requested after a mutation is not lost.
        if (_isLoading.value) { reloadRequested = true; return }
        _isLoading.value = true
        // Captured before the request; if reset runs while the request is in flight, the check
        // below leaves the cleared list in place.
        val gen = generation
        try {
            val list = client.requestTyped(
                "/api/tenant-skud-employees", "GET", null,
                ListSerializer(Employee.serializer()),
            )
            if (gen == generation) _employees.value = list
        } catch (e: Exception) {
            // Errors are stored, not rethrown, so callers such as bulk and updateEmployee return
            // normally even when this refresh fails.
            _errorMessage.value = e.message
        } finally {
            _isLoading.value = false
        }
        // Runs after finally has cleared isLoading, so the nested call passes the guard at the
        // top; the flag is reset first so that the nested call does not repeat unless yet another
        // request arrives during it.
        if (reloadRequested) { reloadRequested = false; load() }
    }

    suspend fun loadPasses(employeeId: Int) {
        _isLoadingPasses.value = true
        // The old list is cleared first so another employee's passes are never shown during the
        // fetch. On failure the list stays empty and the message is kept.
        _passes.value = emptyList()
        val gen = generation
        try {
            val list = client.requestTyped(
                "/api/tenant-skud-employees/$employeeId/passes", "GET", null,
                ListSerializer(EmployeePass.serializer()),
            )
            // A reset during the fetch leaves the list empty instead of showing passes from the
            // previous tenant.
            if (gen == generation) _passes.value = list
        } catch (e: Exception) {
            _errorMessage.value = e.message
        } finally {
            _isLoadingPasses.value = false
        }
    }

    /**
     * Unlike the loaders, this neither caches the result nor touches errorMessage; request errors
     * propagate to the caller.
     */
    suspend fun loadTransferTargets(): List<TransferTarget> = client.requestTyped(
        "/api/tenant-skud-employees?action=transfer-targets", "GET", null,
        ListSerializer(TransferTarget.serializer()),
    )

    suspend fun transferPass(fromEmployeeId: Int, passId: Int, toEmployeeId: Int) {
        val body = client.json.encodeToString(TransferPassBody.serializer(), TransferPassBody(toEmployeeId))
            .toByteArray()
        client.requestTyped(
            "/api/tenant-skud-employees/$fromEmployeeId/passes/$passId?action=transfer",
            "POST", body, EmptyData.serializer(),
        )
        // The passes are reloaded so the transferred pass leaves fromEmployeeId's list. Errors
        // from that reload go to errorMessage, but errors from the POST above propagate.
        loadPasses(fromEmployeeId)
    }

    suspend fun setPassBlocked(blocked: Boolean, employeeId: Int, passId: Int) {
        val body = client.json.encodeToString(
            SetPassBlockedBody.serializer(), SetPassBlockedBody(is_blocked = if (blocked) 1 else 0),
        ).toByteArray()
        client.requestTyped(
            "/api/tenant-skud-employees/$employeeId/passes/$passId",
            "PUT", body, EmptyData.serializer(),
        )
        // Patched locally instead of refetched, and only after the PUT returns; if the PUT throws,
        // this line is not reached and the shown list is unchanged. If passes currently belong to
        // another employee, no id matches and nothing changes.
        _passes.value = _passes.value.map { if (it.id == passId) it.copy(is_blocked = if (blocked) 1 else 0) else it }
    }

    suspend fun createPassRequest(tenantId: Int, dueDate: String, comment: String?, employees: List<Employee>) {
        // Each selected employee becomes one entry, with null server, company and department ids
        // replaced by the fixed defaults here before sending. An empty employees list still posts
        // a request with no entries.
        val entries = employees.map {
            PassRequestEmployeeEntry(
                person_id = it.id,
                fio = it.fullName,
                server_id = it.server_id ?: 1,
                company_skud_id = it.company_skud_id ?: 0,
                department_skud_id = it.department_skud_id ?: 0,
            )
        }
        val body = client.json.encodeToString(
            CreatePassRequestBody.serializer(),
            CreatePassRequestBody(tenantId, dueDate, comment, entries),
        ).toByteArray()
        // Nothing is reloaded afterwards, and the employee and pass flows are left as they were.
        client.requestTyped("/api/pass-requests", "POST", body, EmptyData.serializer())
    }

    // ── Bulk actions ──────────────────────────────────────────────────────

    suspend fun bulkDismiss(ids: List<Int>) = bulk("dismiss", ids)
    suspend fun bulkBlockPasses(ids: List<Int>) = bulk("block_passes", ids)
    suspend fun bulkUnblockPasses(ids: List<Int>) = bulk("unblock_passes", ids)

    /**
     * A failing POST throws before load runs; after a successful POST, the refresh reports its own
     * errors only through errorMessage. The ids are sent as given, so an empty list still makes
     * the request.
     */
    private suspend fun bulk(action: String, ids: List<Int>) {
        val body = client.json.encodeToString(
            BulkActionBody.serializer(), BulkActionBody(action, ids),
        ).toByteArray()
        client.requestTyped(
            "/api/tenant-skud-employees?action=bulk", "POST", body, EmptyData.serializer(),
        )
        load()
    }

    // ── Employee CRUD ─────────────────────────────────────────────────────

    suspend fun createEmployee(body: EmployeeFormBody): Int {
        // Raised for the whole call and cleared in finally, so it also drops back when encoding or
        // the request throws. Unlike updateEmployee, no load follows, so the new employee shows in
        // employees only after a later load; the server-assigned id is returned.
        _isSending.value = true
        try {
            val encoded = client.json.encodeToString(EmployeeFormBody.serializer(), body).toByteArray()
            val resp = client.requestTyped(
                "/api/tenant-skud-employees", "POST", encoded, EmployeeCreated.serializer(),
            )
            return resp.id
        } finally {
            _isSending.value = false
        }
    }

    suspend fun updateEmployee(id: Int, body: EmployeeFormBody) {
        _isSending.value = true
        try {
            val encoded = client.json.encodeToString(EmployeeFormBody.serializer(), body).toByteArray()
            client.requestTyped("/api/tenant-skud-employees/$id", "PUT", encoded, EmptyData.serializer())
            // Called inside the try, so isSending stays true until the refreshed list has been
            // fetched.
            load()
        } finally {
            _isSending.value = false
        }
    }

    /**
     * Sends only the dismissal flag as 1 or 0, then reloads so activeCount and dismissedCount
     * reflect the change.
     */
    suspend fun setDismissed(dismissed: Boolean, employeeId: Int) {
        val body = client.json.encodeToString(
            SetDismissedBody.serializer(), SetDismissedBody(is_dismissed = if (dismissed) 1 else 0),
        ).toByteArray()
        client.requestTyped(
            "/api/tenant-skud-employees/$employeeId",
            "PUT", body, EmptyData.serializer(),
        )
        load()
    }

    // ── Photos ────────────────────────────────────────────────────────────

    suspend fun downloadPhotoBytes(url: String): ByteArray = withContext(Dispatchers.IO) {
        // The url is used as given, not passed through ApiConfig.url, so callers must supply a
        // full address; the IO dispatcher is used because execute blocks the thread.
        val req = Request.Builder().url(url).get().build()
        // Connection failures are wrapped as ApiException.Transport so callers handle the same
        // exception types as from ApiClient.
        val resp = try {
            httpClient.newCall(req).execute()
        } catch (e: IOException) {
            throw ApiException.Transport(e)
        }
        // use closes the response on every path, including the throws inside. A 404 becomes
        // ApiException.Http(404), and a success with no body is reported as Http with that success
        // code.
        resp.use { r ->
            if (r.code !in 200..299) throw ApiException.Http(r.code)
            r.body?.bytes() ?: throw ApiException.Http(r.code)
        }
    }

    suspend fun uploadPhoto(employeeId: Int, jpegBytes: ByteArray) = withContext(Dispatchers.IO) {
        // The image goes in a single form part named photo, with file name photo.jpg and type
        // image/jpeg.
        val multipart = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(
                "photo", "photo.jpg",
                jpegBytes.toRequestBody("image/jpeg".toMediaType()),
            )
            .build()
        val req = Request.Builder()
            .url(ApiConfig.url("/api/tenant-skud-employees/$employeeId/photo"))
            .post(multipart)
            .header("Accept", "application/json")
            .build()
        val resp = try {
            httpClient.newCall(req).execute()
        } catch (e: IOException) {
            throw ApiException.Transport(e)
        }
        // Only the status is checked; the response body is not parsed, and employees are not
        // reloaded afterwards.
        resp.use { r -> if (r.code !in 200..299) throw ApiException.Http(r.code) }
    }
}
