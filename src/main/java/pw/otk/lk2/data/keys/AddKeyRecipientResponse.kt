/*
 * Serializable holder for a single integer id, read from the serialized id key.
 */
package pw.otk.lk2.data.keys

import kotlinx.serialization.Serializable

@Serializable
data class AddKeyRecipientResponse(
    val id: Int,
)
