package pw.otk.lk2.data.work

import kotlinx.serialization.Serializable

/** A saved contact person of the tenant for work requests. */
@Serializable
data class TenantContact(
    val id: Int,
    val name: String,
    val phone: String? = null,
    val email: String? = null,
    val is_active: Int = 1,
)
