/*
 * Decodes a flat login payload and regroups it into a LoginResponse; missing JSON keys fall back
 * to the defaults below, so role becomes UserRole.Unknown and tenants an empty list.
 */
package pw.otk.lk2.data.auth

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponseDto(
    val id: Int = 0,
    val email: String = "",
    val role: UserRole = UserRole.Unknown,
    val first_name: String? = null,
    val last_name: String? = null,
    val phone: String? = null,
    val tenants: List<Tenant> = emptyList(),
    val current_tenant_id: Int? = null,
    val select_tenant: Boolean = false,
    val profile_incomplete: Boolean = false,
) {
    /**
     * Identity fields go into a nested User, while tenants, current_tenant_id and both flags are
     * passed to LoginResponse directly.
     */
    fun toResponse(): LoginResponse = LoginResponse(
        user = User(
            id = id,
            email = email,
            role = role,
            first_name = first_name,
            last_name = last_name,
            phone = phone,
        ),
        tenants = tenants,
        current_tenant_id = current_tenant_id,
        select_tenant = select_tenant,
        profile_incomplete = profile_incomplete,
    )
}
