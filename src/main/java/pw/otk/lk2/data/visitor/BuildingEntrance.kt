/*
 * Serializable building-entrance record; every field has a default, so one absent from the input
 * still decodes, with is_active defaulting to 1.
 */
package pw.otk.lk2.data.visitor

import kotlinx.serialization.Serializable

@Serializable
data class BuildingEntrance(
    val link_id: Int = 0,
    val building_entrance_id: Int = 0,
    val name: String = "",
    val is_active: Int = 1,
    val property_name: String? = null,
)
