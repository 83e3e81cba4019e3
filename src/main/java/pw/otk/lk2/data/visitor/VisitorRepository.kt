/*
 * Keeps per-tenant visitor-pass state for the UI: building entrances, pending requests and a paged
 * list of arrived requests. Each is exposed as a read-only StateFlow over a private mutable one,
 * alongside loading flags and one shared error message. The load methods suspend, call ApiClient
 * and write their results into these flows, while create, update and delete only send the request
 * and leave refreshing to the caller. A background collector calls reset() whenever the tenant id
 * changes, and the generation counter lets pending and arrived loads discard results that land
 * after such a reset.
 */
package pw.otk.lk2.data.visitor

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

/**
 * Репозиторий разовых пропусков гостям.
 * Один инстанс на приложение.
 */
@Singleton
class VisitorRepository @Inject constructor(
    private val client: ApiClient,
    auth: AuthRepository,
) {
    /**
     * SupervisorJob keeps a failing child from cancelling the scope; here it only runs the tenant
     * collector for the life of the singleton.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val _entrances = MutableStateFlow<List<BuildingEntrance>>(emptyList())
    val entrances: StateFlow<List<BuildingEntrance>> = _entrances.asStateFlow()

    private val _entrancesLoaded = MutableStateFlow(false)
    val entrancesLoaded: StateFlow<Boolean> = _entrancesLoaded.asStateFlow()

    private val _isLoadingEntrances = MutableStateFlow(false)
    val isLoadingEntrances: StateFlow<Boolean> = _isLoadingEntrances.asStateFlow()

    private val _pendingItems = MutableStateFlow<List<VisitorRequest>>(emptyList())
    val pendingItems: StateFlow<List<VisitorRequest>> = _pendingItems.asStateFlow()

    private val _isLoadingPending = MutableStateFlow(false)
    val isLoadingPending: StateFlow<Boolean> = _isLoadingPending.asStateFlow()

    private val _arrivedItems = MutableStateFlow<List<VisitorRequest>>(emptyList())
    val arrivedItems: StateFlow<List<VisitorRequest>> = _arrivedItems.asStateFlow()

    private val _isLoadingArrived = MutableStateFlow(false)
    val isLoadingArrived: StateFlow<Boolean> = _isLoadingArrived.asStateFlow()

    private val _isSending = MutableStateFlow(false)
    val isSending: StateFlow<Boolean> = _isSending.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    @Volatile private var arrivedPage = 0
    @Volatile private var arrivedTotal = 0
    /** Сколько сырых записей загружено, чтобы знать, что вкладка пришедших исчерпана
     *  (фильтр по is_done идёт на клиенте). */
    @Volatile private var arrivedRawLoaded = 0
    private val perPage = 500
    /** Bumped by reset(), so a load that began before a tenant switch drops its result. */
    @Volatile private var generation = 0

    fun reset() {
        // Bumped before clearing, so an in-flight pending or arrived load sees a changed value
        // when it returns and drops its result.
        generation++
        _entrances.value = emptyList()
        _entrancesLoaded.value = false
        _pendingItems.value = emptyList()
        // Also zeroes the paging counters, so the next loadNextArrivedPage starts again at page 1.
        resetArrived()
        _errorMessage.value = null
    }

    fun resetArrived() {
        _arrivedItems.value = emptyList()
        arrivedPage = 0
        arrivedTotal = 0
        arrivedRawLoaded = 0
    }

    fun clearError() {
        _errorMessage.value = null
    }

    suspend fun loadEntrances(tenantId: Int) {
        // A call made while another is in flight returns at once without waiting for that result.
        if (_isLoadingEntrances.value) return
        _isLoadingEntrances.value = true
        try {
            _entrances.value = client.requestTyped(
                "/api/tenants/$tenantId/building-entrances",
                "GET",
                null,
                ListSerializer(BuildingEntrance.serializer()),
            )
        } catch (e: Exception) {
            // On failure the list is emptied; finally still marks entrances as loaded, so the UI
            // can leave its loading state.
            _entrances.value = emptyList()
            _errorMessage.value = e.message
        } finally {
            _isLoadingEntrances.value = false
            _entrancesLoaded.value = true
        }
    }

    suspend fun loadPending() {
        // Unlike loadEntrances there is no in-flight guard, so each call sends its own request.
        _isLoadingPending.value = true
        val gen = generation
        try {
            val list = client.requestTyped(
                "/api/visitor-requests?exclude_completed=1&order=asc",
                "GET",
                null,
                ListSerializer(VisitorRequest.serializer()),
            )
            if (gen == generation) _pendingItems.value = list
        } catch (e: Exception) {
            _errorMessage.value = e.message
        } finally {
            _isLoadingPending.value = false
        }
    }

    suspend fun loadNextArrivedPage() {
        if (_isLoadingArrived.value || arrivedAllLoaded) return
        _isLoadingArrived.value = true
        // Pages are 1-based: after two loaded pages arrivedPage is 2 and this asks for page 3.
        val next = arrivedPage + 1
        val gen = generation
        try {
            val (items, total) = client.requestTypedWithTotal(
                "/api/visitor-requests?order=desc&page=$next&per_page=$perPage",
                "GET",
                null,
                ListSerializer(VisitorRequest.serializer()),
            )
            // A page of the tenant before a switch is dropped, and the reset counters stay.
            if (gen != generation) return
            arrivedTotal = total
            arrivedPage = next
            // Counts unfiltered items because total is the server's count of all requests. With
            // total 1200 and pages of 500, 500 and 200, the count reaches 1200 after the third
            // page, and arrivedAllLoaded turns true.
            arrivedRawLoaded += items.size
            // Only done requests are kept, so a page can add fewer items than it fetched, or none.
            _arrivedItems.value = _arrivedItems.value + items.filter { it.isDone }
        } catch (e: Exception) {
            _errorMessage.value = e.message
        } finally {
            _isLoadingArrived.value = false
        }
    }

    /**
     * False before the first page because arrivedTotal is still 0; if the server reports a total
     * of 0, this stays false and every call fetches again.
     */
    val arrivedAllLoaded: Boolean
        get() = arrivedTotal > 0 && arrivedRawLoaded >= arrivedTotal

    /**
     * Has no catch, so errors reach the caller and errorMessage is not set; finally still clears
     * isSending.
     */
    suspend fun createRequest(body: CreateVisitorRequestBody) {
        _isSending.value = true
        try {
            client.requestTyped(
                "/api/visitor-requests",
                "POST",
                client.json.encodeToString(CreateVisitorRequestBody.serializer(), body).toByteArray(),
                EmptyData.serializer(),
            )
        } finally {
            _isSending.value = false
        }
    }

    suspend fun updateRequest(id: Int, body: CreateVisitorRequestBody) {
        _isSending.value = true
        try {
            client.requestTyped(
                "/api/visitor-requests/$id",
                "PUT",
                client.json.encodeToString(CreateVisitorRequestBody.serializer(), body).toByteArray(),
                EmptyData.serializer(),
            )
        } finally {
            _isSending.value = false
        }
    }

    /**
     * Sets no sending flag, and any error goes to the caller.
     */
    suspend fun deleteRequest(id: Int) {
        client.requestTyped(
            "/api/visitor-requests/$id",
            "DELETE",
            null,
            EmptyData.serializer(),
        )
    }

    init {
        // Сброс данных при смене арендатора; текущее значение пропускаем.
        scope.launch {
            // drop(1) skips the value present at startup, so only later tenant values trigger
            // reset().
            auth.currentTenantId
                .drop(1)
                .collect { reset() }
        }
    }
}
