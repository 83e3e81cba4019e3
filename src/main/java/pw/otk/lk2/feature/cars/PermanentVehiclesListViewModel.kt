/*
 * Holds the search text for the vehicle list as a StateFlow and starts loading through the
 * repository in the view model's coroutine scope.
 */
package pw.otk.lk2.feature.cars

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import pw.otk.lk2.data.auth.AuthRepository
import pw.otk.lk2.data.cars.VehiclesRepository

@HiltViewModel
class PermanentVehiclesListViewModel @Inject constructor(
    val repo: VehiclesRepository,
    private val auth: AuthRepository,
) : ViewModel() {
    private val _searchText = MutableStateFlow("")
    val searchText: StateFlow<String> = _searchText.asStateFlow()
    fun setSearch(q: String) { _searchText.value = q }

    fun load() {
        viewModelScope.launch {
            repo.load()
            // Runs only after repo.load() returns inside the same coroutine, and is skipped when
            // there is no current tenant id.
            auth.currentTenantId.value?.let { repo.loadEntrances(it) }
        }
    }
    val canManageVehicles get() = auth.canManageVehicles
}
