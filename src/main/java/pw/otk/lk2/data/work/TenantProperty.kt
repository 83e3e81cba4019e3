package pw.otk.lk2.data.work

import kotlinx.serialization.Serializable

/** A unit the tenant rents; only active ones are offered. */
@Serializable
data class TenantProperty(
    val property_unit_id: Int,
    val unit_name: String,
    val is_active: Int = 1,
)
