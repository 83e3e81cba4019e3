/*
 * Serializable response to entry creation, carrying just an integer id field.
 */
package pw.otk.lk2.data.cars

import kotlinx.serialization.Serializable

@Serializable
data class CreateEntryResponse(
    val id: Int,
)
