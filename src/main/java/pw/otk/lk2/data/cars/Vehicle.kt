/*
 * Holds one vehicle record read through kotlinx.serialization, with derived properties that turn
 * nullable integer flags into booleans.
 */
package pw.otk.lk2.data.cars

import kotlinx.serialization.Serializable

@Serializable
data class Vehicle(
    val id: Int,
    val license_plate: String,
    val brand: String? = null,
    val model: String? = null,
    val color: String? = null,
    val driver_name: String? = null,
    val driver_phone: String? = null,
    val notes: String? = null,
    val is_active: Int? = null,
    val entry_blocked: Int? = null,
    val auto_open: Int? = null,
    val list_name: String? = null,
    val entrances: List<VehicleEntrance>? = null,
) {
    /**
     * A missing is_active counts as active; only an explicit 0 makes this false.
     */
    val isActive get() = (is_active ?: 1) != 0
    val isBlocked get() = (entry_blocked ?: 0) != 0
    /**
     * Null or empty parts are dropped, so an empty brand with model "X5" gives "X5", and neither
     * part present gives an empty string.
     */
    val displayName get() = listOfNotNull(brand, model).filter { it.isNotEmpty() }.joinToString(" ")
    val inferredPlateMode get() = inferPlateMode(license_plate)
}
