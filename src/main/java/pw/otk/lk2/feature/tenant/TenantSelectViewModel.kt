/*
 * Forwards tenant selection and logout to AuthRepository in coroutines tied to the view model's
 * lifetime, and exposes the repository's busy flag for the screen.
 */
package pw.otk.lk2.feature.tenant

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import pw.otk.lk2.data.auth.AuthRepository
import pw.otk.lk2.data.auth.Tenant

@HiltViewModel
class TenantSelectViewModel @Inject constructor(
    private val auth: AuthRepository,
) : ViewModel() {

    val isBusy: StateFlow<Boolean> = auth.isBusy

    fun select(tenant: Tenant) {
        // Returns at once; if the view model is cleared first, viewModelScope cancels the call.
        viewModelScope.launch { auth.selectTenant(tenant) }
    }

    fun logout() {
        viewModelScope.launch { auth.logout() }
    }
}
