/*
 * Caches the current tenant's vehicle list and active entrances as state flows, alongside loading,
 * sending and error flags, and sends create, update and delete requests for vehicles. A generation
 * counter ties each fetch to the tenant it began under: reset(), triggered by tenant changes from
 * AuthRepository, bumps the counter and empties the caches, so responses that arrive later are
 * discarded. Create and update reload the whole list afterward, while delete only removes the
 * entry locally.
 */
package pw.otk.lk2.data.cars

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

/** Holds the vehicle list + available entrances + the vehicle mutations. */
@Singleton
class VehiclesRepository @Inject constructor(
    private val client: ApiClient,
    auth: AuthRepository,
) {
    /**
     * With a SupervisorJob, a failure in a launched child does not cancel the scope itself.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val _vehicles = MutableStateFlow<List<Vehicle>>(emptyList())
    val vehicles: StateFlow<List<Vehicle>> = _vehicles.asStateFlow()

    private val _availableEntrances = MutableStateFlow<List<Entrance>>(emptyList())
    val availableEntrances: StateFlow<List<Entrance>> = _availableEntrances.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _isSending = MutableStateFlow(false)
    val isSending: StateFlow<Boolean> = _isSending.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /** Bumped by reset(), so a load that began before a tenant switch drops its result. */
    @Volatile private var generation = 0

    init {
        // Clear cached data whenever the tenant changes; the current value is skipped.
        scope.launch {
            // drop(1) skips the value the StateFlow replays on collection, so only actual tenant
            // switches clear the caches.
            auth.currentTenantId.drop(1).collect { reset() }
        }
    }

    fun reset() {
        generation++
        _vehicles.value = emptyList()
        _availableEntrances.value = emptyList()
        _errorMessage.value = null
    }

    fun clearError() {
        _errorMessage.value = null
    }

    suspend fun load() {
        _isLoading.value = true
        // Snapshot of the counter; if reset() runs while the request is pending (gen 3, generation
        // now 4), the fetched list is dropped and the cleared empty list stays.
        val gen = generation
        try {
            val list = client.requestTyped(
                path = "/api/vehicles",
                method = "GET",
                body = null,
                serializer = ListSerializer(Vehicle.serializer()),
            )
            if (gen == generation) _vehicles.value = list
        } catch (e: Exception) {
            _errorMessage.value = e.message
        } finally {
            _isLoading.value = false
        }
    }

    /** Cached after the first fetch. Only active entrances are kept; failures are ignored. */
    suspend fun loadEntrances(tenantId: Int) {
        // Only a non-empty list counts as cached, so an empty or all-inactive result is fetched
        // again on the next call, and reset() forces a refetch by emptying it.
        if (_availableEntrances.value.isNotEmpty()) return
        val gen = generation
        val list = runCatching {
            client.requestTyped(
                path = "/api/tenants/$tenantId/entrances",
                method = "GET",
                body = null,
                serializer = ListSerializer(Entrance.serializer()),
            )
        }.getOrElse { return }
        if (gen == generation) _availableEntrances.value = list.filter { it.isActive }
    }

    suspend fun createVehicle(body: VehicleFormBody) {
        _isSending.value = true
        try {
            client.requestTyped(
                path = "/api/vehicles",
                method = "POST",
                body = client.json.encodeToString(VehicleFormBody.serializer(), body)
                    .toByteArray(),
                serializer = EmptyData.serializer(),
            )
            // load() catches its own exceptions into errorMessage, so a failed refresh does not
            // throw here; a failed POST does propagate to the caller, with isSending still cleared
            // by finally.
            load()
        } finally {
            _isSending.value = false
        }
    }

    suspend fun updateVehicle(id: Int, body: VehicleFormBody) {
        _isSending.value = true
        try {
            client.requestTyped(
                path = "/api/vehicles/$id",
                method = "PUT",
                body = client.json.encodeToString(VehicleFormBody.serializer(), body)
                    .toByteArray(),
                serializer = EmptyData.serializer(),
            )
            load()
        } finally {
            _isSending.value = false
        }
    }

    suspend fun deleteVehicle(id: Int) {
        try {
            client.requestTyped(
                path = "/api/vehicles/$id",
                method = "DELETE",
                body = null,
                serializer = EmptyData.serializer(),
            )
            // The entry is removed locally instead of reloading; unlike create and update, request
            // failures are stored in errorMessage rather than thrown, and isSending is not
            // toggled.
            _vehicles.value = _vehicles.value.filterNot { it.id == id }
        } catch (e: Exception) {
            _errorMessage.value = e.message
        }
    }
}
