/*
 * Serializable entrance record whose snake_case property names are used as-is for its serialized
 * keys.
 */
package pw.otk.lk2.data.cars

import kotlinx.serialization.Serializable

@Serializable
data class Entrance(
    val link_id: Int,
    val entrance_id: Int,
    val name: String,
    val description: String? = null,
    val is_active: Int,
    val property_name: String? = null,
) {
    /**
     * Any nonzero is_active counts as active, not only 1.
     */
    val isActive: Boolean get() = is_active != 0
}
