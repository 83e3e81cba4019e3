/*
 * Serializable payload of three integer ids; the snake_case property names become the serialized
 * keys as written.
 */
package pw.otk.lk2.data.keys

import kotlinx.serialization.Serializable

@Serializable
data class AddKeyRecipientBody(
    val tenant_id: Int,
    val property_unit_id: Int,
    val person_id: Int,
)
