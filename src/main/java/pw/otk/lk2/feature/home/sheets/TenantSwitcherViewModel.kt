package pw.otk.lk2.feature.home.sheets

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import pw.otk.lk2.data.auth.AuthRepository
import pw.otk.lk2.data.auth.Tenant

@HiltViewModel
class TenantSwitcherViewModel @Inject constructor(
    private val auth: AuthRepository,
) : ViewModel() {

    val tenants: StateFlow<List<Tenant>> = auth.tenants
    val currentTenantId: StateFlow<Int?> = auth.currentTenantId
    val isBusy: StateFlow<Boolean> = auth.isBusy

    fun switch(tenant: Tenant, onDone: () -> Unit) {
        viewModelScope.launch {
            auth.switchTenant(tenant)
            onDone()
        }
    }
}
