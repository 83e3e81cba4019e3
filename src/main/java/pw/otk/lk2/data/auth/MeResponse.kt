/*
 * Holds the current-user payload; role decodes through UserRoleSerializer, and fields after role
 * default to null, so missing keys still decode.
 */
package pw.otk.lk2.data.auth

import kotlinx.serialization.Serializable

@Serializable
data class MeResponse(
    val id: Int,
    val email: String,
    @Serializable(with = UserRoleSerializer::class)
    val role: UserRole,
    val first_name: String? = null,
    val last_name: String? = null,
    val phone: String? = null,
    val tenants: List<Tenant>? = null,
    val current_tenant_id: Int? = null,
    val features: Features? = null,
    val profile_incomplete: Boolean? = null,
) {
    /**
     * Built anew on each read from the first six fields only.
     */
    val user: User get() = User(id, email, role, first_name, last_name, phone)
}
