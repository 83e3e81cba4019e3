/*
 * Serializable request body for creating an entry; only notes is optional, defaulting to null.
 */
package pw.otk.lk2.data.cars

import kotlinx.serialization.Serializable

@Serializable
data class CreateEntryRequestBody(
    val entrance_id: Int,
    val purpose: String,
    val brand: String,
    val license_plate: String,
    val visit_date: String,
    val notes: String? = null,
)
