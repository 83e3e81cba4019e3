/*
 * Holds a user, its tenants, a nullable current tenant id and two flags, without @Serializable.
 */
package pw.otk.lk2.data.auth

data class LoginResponse(
    val user: User,
    val tenants: List<Tenant>,
    val current_tenant_id: Int?,
    val select_tenant: Boolean,
    val profile_incomplete: Boolean,
)
