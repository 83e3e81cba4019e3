/*
 * Holds an entrance's id, name and optional property name as serializable data.
 */
package pw.otk.lk2.data.cars

import kotlinx.serialization.Serializable

/**
 * Input may leave out property_name, since it defaults to null.
 */
@Serializable
data class VehicleEntrance(
        val id: Int,
        val name: String,
        val property_name: String? = null,
)
