/*
 * Keeps the signed-in session for the app and publishes it as state flows: auth state, busy flag,
 * error text, tenants, menu items, features, chosen tenant, unread count and the
 * arrival-notification setting. The entry points (bootstrap, login, completeProfile, selectTenant,
 * switchTenant) call the API and then mostly follow one sequence: post the tenant selection, store
 * the tenant id through AuthPrefs, reload the menu, publish a state, then register the push token.
 * registerDevice does nothing unless the state is already LoggedIn, so the state has to be set
 * before it is called. A background collector of SessionEvents.expired drops the session to
 * LoggedOut, and logout resets most flows to their starting values.
 */
package pw.otk.lk2.data.auth

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import pw.otk.lk2.data.api.ApiClient
import pw.otk.lk2.data.api.ApiException
import pw.otk.lk2.data.api.EmptyData
import pw.otk.lk2.data.api.SessionEvents

/**
 * Singleton scope gives every injected user the same flows and a single session-expiry collector.
 */
@Singleton
class AuthRepository @Inject constructor(
    private val client: ApiClient,
    private val prefs: AuthPrefs,
) {
    /**
     * This scope is never cancelled, so it lives as long as the repository. The SupervisorJob
     * keeps a failure in one launched child from cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob())
    /**
     * Stays Loading until bootstrap resolves it. The other values used here are LoggedOut,
     * LoggedIn, NeedsProfile and NeedsTenant.
     */
    private val _state = MutableStateFlow<AuthState>(AuthState.Loading)
    val state: StateFlow<AuthState> = _state.asStateFlow()

    /**
     * Only login and selectTenant set this, from the exception message. Those two and clearError
     * reset it to null.
     */
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /**
     * True while login, selectTenant, switchTenant or logout runs. Each resets it in finally, even
     * on failure. bootstrap does not touch it.
     */
    private val _isBusy = MutableStateFlow(false)
    val isBusy: StateFlow<Boolean> = _isBusy.asStateFlow()

    /**
     * Set from unread_count by loadNotifications and reset to 0 on logout.
     */
    private val _unreadNotificationsCount = MutableStateFlow(0)
    val unreadNotificationsCount: StateFlow<Int> = _unreadNotificationsCount.asStateFlow()

    private val _tenants = MutableStateFlow<List<Tenant>>(emptyList())
    val tenants: StateFlow<List<Tenant>> = _tenants.asStateFlow()

    private val _menuItems = MutableStateFlow<List<MenuItem>>(emptyList())
    val menuItems: StateFlow<List<MenuItem>> = _menuItems.asStateFlow()

    private val _features = MutableStateFlow<Features?>(null)
    val features: StateFlow<Features?> = _features.asStateFlow()

    /**
     * Written only through setCurrentTenantId, so the saved preference stays in step with it.
     */
    private val _currentTenantId = MutableStateFlow<Int?>(null)
    val currentTenantId: StateFlow<Int?> = _currentTenantId.asStateFlow()

    // Loaded from /api/profile.
    private val _notifyEntryRequestArrival = MutableStateFlow(false)
    val notifyEntryRequestArrival: StateFlow<Boolean> = _notifyEntryRequestArrival.asStateFlow()

    init {
        // Session expired elsewhere: forget the tenant and show the login screen.
        scope.launch {
            // Each expiry also clears the saved tenant id, so the next bootstrap picks a tenant
            // from the server or the first one in the list. Unlike logout, tenants, menu and
            // features are left as they are.
            SessionEvents.expired.collect {
                setCurrentTenantId(null)
                _state.value = AuthState.LoggedOut
            }
        }
    }

    /**
     * With tenant ids [5, 7]: a current id of 7 gives tenant 7, an unknown id 9 falls back to
     * tenant 5, and null also gives 5. An empty list gives null.
     */
    val currentTenant: Tenant?
        get() {
            val list = _tenants.value
            val id = _currentTenantId.value
            return if (id != null) list.firstOrNull { it.tenant_id == id } ?: list.firstOrNull() else list.firstOrNull()
        }

    /**
     * Returns false until loadMenu has succeeded, and again after logout empties the list.
     */
    fun hasMenuItem(id: String): Boolean = _menuItems.value.any { it.id == id }

    /**
     * True when the features from /api/auth/me enable `vehicle_lists_self_manage`.
     */
    val canManageVehicles: Boolean get() = _features.value?.vehicle_lists_self_manage == true

    /**
     * Updates the flow first, then persists the id; null is passed on to prefs as well.
     */
    private suspend fun setCurrentTenantId(id: Int?) {
        _currentTenantId.value = id
        prefs.setSelectedTenantId(id)
    }

    /**
     * Picks the tenant in this order: the server's current_tenant_id, then the saved preference,
     * then the first tenant. For example, server null, saved 7 and tenants [5, 7] resolves to 7.
     * The saved id is not checked against the list. If the first /me call fails, or any other step
     * not wrapped in runCatching fails, the state ends as LoggedOut.
     */
    suspend fun bootstrap() {
        _state.value = AuthState.Loading
        try {
            val me = client.requestTyped("/api/auth/me", serializer = MeResponse.serializer())
            _tenants.value = me.tenants ?: emptyList()
            _features.value = me.features
            val tenantId = me.current_tenant_id ?: prefs.getSelectedTenantId() ?: me.tenants?.firstOrNull()?.tenant_id
            // Bind the server session to the resolved tenant; a failed selection is ignored.
            if (tenantId != null) {
                runCatching {
                    client.requestTyped(
                        "/api/auth/select-tenant",
                        method = "POST",
                        body = client.json.encodeToString(SelectTenantRequest.serializer(), SelectTenantRequest(tenantId)).toByteArray(),
                        serializer = EmptyData.serializer(),
                    )
                }
                setCurrentTenantId(tenantId)
                // Only the features are re-read after the selection. The tenants and user from the
                // first /me call are kept. If this call fails, the features from the first call
                // stay in place.
                runCatching {
                    val refreshed = client.requestTyped("/api/auth/me", serializer = MeResponse.serializer())
                    _features.value = refreshed.features
                }
                loadMenu()
            }
            // NeedsProfile receives the tenant list already stored above, so it is empty when /me
            // sent none.
            _state.value = if (me.profile_incomplete == true) {
                AuthState.NeedsProfile(me.user, _tenants.value)
            } else {
                AuthState.LoggedIn(me.user)
            }
            // Skipped while the profile is incomplete. This runs after the state is set because
            // registerDevice only acts in LoggedIn.
            if (me.profile_incomplete != true) {
                registerDevice()
                loadNotifications()
                loadProfileSettings()
            }
        } catch (_: Exception) {
            _state.value = AuthState.LoggedOut
        }
    }

    suspend fun loadProfileSettings() {
        runCatching {
            val settings = client.requestTyped("/api/profile", serializer = ProfileSettings.serializer())
            // The server encodes the flag as 1. Any other number reads as off. On failure the
            // previous value is kept.
            _notifyEntryRequestArrival.value = settings.notify_entry_request_arrival == 1
        }
    }

    /**
     * Sends 1 or 0. The flow changes only after the PUT succeeds, and errors propagate to the
     * caller.
     */
    suspend fun setNotifyArrival(on: Boolean) {
        client.requestTyped(
            "/api/profile",
            method = "PUT",
            body = client.json.encodeToString(
                NotifyArrivalBody.serializer(),
                NotifyArrivalBody(if (on) 1 else 0),
            ).toByteArray(),
            serializer = EmptyData.serializer(),
        )
        _notifyEntryRequestArrival.value = on
    }

    suspend fun loadMenu() {
        // On failure the previous menu stays in place.
        runCatching {
            val items = client.requestTyped(
                "/api/auth/menu",
                serializer = ListSerializer(MenuItem.serializer()),
            )
            _menuItems.value = items
        }
    }

    suspend fun loadNotifications() {
        runCatching {
            // The request asks for up to 10 unread entries, but only the count from the response
            // is used.
            val resp = client.requestTyped(
                "/api/notifications?limit=10&unread=1",
                serializer = NotificationsCount.serializer(),
            )
            _unreadNotificationsCount.value = resp.unread_count
        }
    }

    /** Refreshes tenants and features without switching the UI back to the loading state.
     *  Re-selects a tenant when /me reports none. On 401 -> full re-bootstrap. */
    suspend fun silentRefresh() {
        // Returns at once in every state except LoggedIn, including NeedsProfile and NeedsTenant.
        if (_state.value !is AuthState.LoggedIn) return
        try {
            val me = client.requestTyped("/api/auth/me", serializer = MeResponse.serializer())
            _tenants.value = me.tenants ?: emptyList()
            _features.value = me.features
            // The local tenant id is only changed when the server reports none. In that case the
            // current local id is preferred, then the first tenant.
            if (me.current_tenant_id == null) {
                val tenantId = _currentTenantId.value ?: me.tenants?.firstOrNull()?.tenant_id
                if (tenantId != null) {
                    runCatching {
                        client.requestTyped(
                            "/api/auth/select-tenant",
                            method = "POST",
                            body = client.json.encodeToString(SelectTenantRequest.serializer(), SelectTenantRequest(tenantId)).toByteArray(),
                            serializer = EmptyData.serializer(),
                        )
                    }
                    setCurrentTenantId(tenantId)
                    loadMenu()
                }
            }
        } catch (e: Exception) {
            // A 401 runs a full bootstrap, which shows Loading again. Any other error is
            // swallowed, and the current state and flows are kept.
            if (e is ApiException.Http && e.status == 401) {
                bootstrap()
            }
        }
    }

    suspend fun login(email: String, password: String, remember: Boolean) {
        _errorMessage.value = null
        _isBusy.value = true
        try {
            val body = LoginRequest(email, password, remember)
            val resp = client.requestTyped(
                "/api/auth/login",
                method = "POST",
                body = client.json.encodeToString(LoginRequest.serializer(), body).toByteArray(),
                serializer = LoginResponseDto.serializer(),
            ).toResponse()
            _tenants.value = resp.tenants
            // Returns before any tenant is chosen. completeProfile takes over once the profile is
            // saved.
            if (resp.profile_incomplete) {
                // Profile not filled in: the user completes it first, and only then is the
                // tenant resolved.
                _state.value = AuthState.NeedsProfile(resp.user, resp.tenants)
                return
            }
            // When the server asks for a choice, the user picks a tenant through selectTenant.
            // Otherwise the first tenant is selected without a runCatching, so a failure goes to
            // the catch below and sets errorMessage with the state unchanged. An empty list goes
            // straight to LoggedIn with no tenant.
            if (resp.select_tenant) {
                _state.value = AuthState.NeedsTenant(resp.tenants)
            } else {
                val onlyTenant = resp.tenants.firstOrNull()
                if (onlyTenant != null) {
                    client.requestTyped(
                        "/api/auth/select-tenant",
                        method = "POST",
                        body = client.json.encodeToString(SelectTenantRequest.serializer(), SelectTenantRequest(onlyTenant.tenant_id)).toByteArray(),
                        serializer = EmptyData.serializer(),
                    )
                    setCurrentTenantId(onlyTenant.tenant_id)
                    loadMenu()
                }
                _state.value = AuthState.LoggedIn(resp.user)
                registerDevice()
                loadNotifications()
            }
        } catch (e: Exception) {
            _errorMessage.value = e.message
        } finally {
            _isBusy.value = false
        }
    }

    /**
     * Has no catch and no busy flag, so failures reach the caller. If /me returns no tenant list,
     * the list from login is kept. More than one tenant leads to NeedsTenant, exactly one is
     * selected automatically, and none leads to LoggedIn with no tenant.
     */
    suspend fun completeProfile(lastName: String, firstName: String, middleName: String?, phone: String?) {
        client.requestTyped(
            "/api/profile",
            method = "PUT",
            body = client.json.encodeToString(
                ProfileBody.serializer(),
                ProfileBody(last_name = lastName, first_name = firstName, middle_name = middleName, phone = phone),
            ).toByteArray(),
            serializer = EmptyData.serializer(),
        )
        val me = client.requestTyped("/api/auth/me", serializer = MeResponse.serializer())
        _tenants.value = me.tenants ?: _tenants.value
        _features.value = me.features

        if (_tenants.value.size > 1) {
            _state.value = AuthState.NeedsTenant(_tenants.value)
        } else if (_tenants.value.size == 1) {
            val onlyTenant = _tenants.value.first()
            client.requestTyped(
                "/api/auth/select-tenant",
                method = "POST",
                body = client.json.encodeToString(SelectTenantRequest.serializer(), SelectTenantRequest(onlyTenant.tenant_id)).toByteArray(),
                serializer = EmptyData.serializer(),
            )
            setCurrentTenantId(onlyTenant.tenant_id)
            loadMenu()
            _state.value = AuthState.LoggedIn(me.user)
            registerDevice()
        } else {
            _state.value = AuthState.LoggedIn(me.user)
        }
    }

    /**
     * The parameters are given in a different order from completeProfile, but the named arguments
     * below place each value correctly.
     */
    suspend fun updateProfile(firstName: String, lastName: String, middleName: String?, phone: String?) {
        client.requestTyped(
            "/api/profile",
            method = "PUT",
            body = client.json.encodeToString(
                ProfileBody.serializer(),
                ProfileBody(last_name = lastName, first_name = firstName, middle_name = middleName, phone = phone),
            ).toByteArray(),
            serializer = EmptyData.serializer(),
        )
        val me = client.requestTyped("/api/auth/me", serializer = MeResponse.serializer())
        // Only a LoggedIn state is refreshed with the new user. Other states stay as they are.
        if (_state.value is AuthState.LoggedIn) {
            _state.value = AuthState.LoggedIn(me.user)
        }
    }

    /**
     * POSTs to the profile endpoint with no local state change. Errors propagate to the caller.
     */
    suspend fun changePassword(current: String, newPassword: String, confirm: String) {
        client.requestTyped(
            "/api/profile",
            method = "POST",
            body = client.json.encodeToString(
                ChangePasswordBody.serializer(),
                ChangePasswordBody(current_password = current, new_password = newPassword, confirm_password = confirm),
            ).toByteArray(),
            serializer = EmptyData.serializer(),
        )
    }

    suspend fun forgotPassword(email: String) {
        client.requestTyped(
            "/api/auth/forgot-password",
            method = "POST",
            body = client.json.encodeToString(ForgotPasswordBody.serializer(), ForgotPasswordBody(email)).toByteArray(),
            serializer = EmptyData.serializer(),
        )
    }

    /**
     * Failures go to errorMessage for display, and the state stays unchanged.
     */
    suspend fun selectTenant(tenant: Tenant) {
        _errorMessage.value = null
        _isBusy.value = true
        try {
            client.requestTyped(
                "/api/auth/select-tenant",
                method = "POST",
                body = client.json.encodeToString(SelectTenantRequest.serializer(), SelectTenantRequest(tenant.tenant_id)).toByteArray(),
                serializer = EmptyData.serializer(),
            )
            val me = client.requestTyped("/api/auth/me", serializer = MeResponse.serializer())
            _tenants.value = me.tenants ?: emptyList()
            // The tenant reported by the server wins over the one requested. The requested tenant
            // is used only when /me reports none.
            val newId = me.current_tenant_id ?: tenant.tenant_id
            setCurrentTenantId(newId)
            _features.value = me.features
            loadMenu()
            _state.value = AuthState.LoggedIn(me.user)
            registerDevice()
        } catch (e: Exception) {
            _errorMessage.value = e.message
        } finally {
            _isBusy.value = false
        }
    }

    /**
     * Works like selectTenant, but errors are swallowed without touching errorMessage, so a failed
     * switch leaves every flow as it was.
     */
    suspend fun switchTenant(tenant: Tenant) {
        _isBusy.value = true
        try {
            client.requestTyped(
                "/api/auth/select-tenant",
                method = "POST",
                body = client.json.encodeToString(SelectTenantRequest.serializer(), SelectTenantRequest(tenant.tenant_id)).toByteArray(),
                serializer = EmptyData.serializer(),
            )
            val me = client.requestTyped("/api/auth/me", serializer = MeResponse.serializer())
            _tenants.value = me.tenants ?: emptyList()
            val newId = me.current_tenant_id ?: tenant.tenant_id
            setCurrentTenantId(newId)
            _features.value = me.features
            loadMenu()
            _state.value = AuthState.LoggedIn(me.user)
            registerDevice()
        } catch (_: Exception) {
        } finally {
            _isBusy.value = false
        }
    }

    /**
     * Needs the LoggedIn state and a non-blank saved push token. The tenant id may be null.
     * Network failures are swallowed.
     */
    suspend fun registerDevice() {
        if (_state.value !is AuthState.LoggedIn) return
        val token = prefs.getPushToken() ?: return
        if (token.isBlank()) return
        runCatching {
            val body = DeviceRegisterBody(device_token = token, platform = "android", tenant_id = _currentTenantId.value)
            client.requestTyped(
                "/api/devices/register",
                method = "POST",
                body = client.json.encodeToString(DeviceRegisterBody.serializer(), body).toByteArray(),
                serializer = EmptyData.serializer(),
            )
        }
    }

    /**
     * Has no state check, so logout can call it before the state is reset.
     */
    private suspend fun unregisterDevice() {
        val token = prefs.getPushToken() ?: return
        if (token.isBlank()) return
        runCatching {
            val body = DeviceUnregisterBody(device_token = token, platform = "android")
            client.requestTyped(
                "/api/devices/unregister",
                method = "DELETE",
                body = client.json.encodeToString(DeviceUnregisterBody.serializer(), body).toByteArray(),
                serializer = EmptyData.serializer(),
            )
        }
    }

    suspend fun logout() {
        _isBusy.value = true
        try {
            // These two requests run while the client's cookies are still in place. A failed
            // server logout is ignored, and the local reset below runs anyway.
            unregisterDevice()
            runCatching {
                client.requestTyped(
                    "/api/auth/logout",
                    method = "POST",
                    serializer = EmptyData.serializer(),
                )
            }
            client.clearCookies()
            _tenants.value = emptyList()
            _menuItems.value = emptyList()
            _features.value = null
            _unreadNotificationsCount.value = 0
            setCurrentTenantId(null)
            _notifyEntryRequestArrival.value = false
            // errorMessage is not cleared here.
            _state.value = AuthState.LoggedOut
        } finally {
            _isBusy.value = false
        }
    }

    fun clearError() { _errorMessage.value = null }
}
