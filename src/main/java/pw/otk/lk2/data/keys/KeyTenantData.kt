package pw.otk.lk2.data.keys

import kotlinx.serialization.Serializable

/** Serializable data for one tenant and its units. */
@Serializable
data class KeyTenantData(
    val tenant_id: Int,
    val tenant_name: String = "",
    val is_active: Int = 0,
    val units: List<KeyUnit> = emptyList(),
)
