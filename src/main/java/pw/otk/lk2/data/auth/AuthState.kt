package pw.otk.lk2.data.auth

/**
 * Sealed, so an exhaustive when over the state must handle all five cases.
 */
sealed class AuthState {
    data object Loading : AuthState()

    data object LoggedOut : AuthState()

    data class LoggedIn(val user: User) : AuthState()

    /** A tenant still has to be chosen from [tenants]. */
    data class NeedsTenant(val tenants: List<Tenant>) : AuthState()

    /** The [user]'s profile still has to be completed. */
    data class NeedsProfile(val user: User, val tenants: List<Tenant>) : AuthState()
}
