/*
 * Serializable code and label pair; both fields are required when decoding.
 */
package pw.otk.lk2.data.cars

import kotlinx.serialization.Serializable

@Serializable
data class EntryPurpose(
    val code: String,
    val label: String,
)
