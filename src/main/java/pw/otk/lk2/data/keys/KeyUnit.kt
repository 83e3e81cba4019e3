/*
 * Holds one property unit and its recipients as serializable data.
 */
package pw.otk.lk2.data.keys

import kotlinx.serialization.Serializable

/**
 * Only property_unit_id must be present; omitted fields take the defaults below.
 */
@Serializable
data class KeyUnit(
    val property_unit_id: Int,
    val property_unit_name: String = "",
    val property_unit_address: String? = null,
    val recipients: List<KeyRecipient> = emptyList(),
)
