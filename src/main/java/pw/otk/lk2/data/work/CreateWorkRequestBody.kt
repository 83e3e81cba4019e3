/*
 * Serializable body carrying work details, contact fields and an optional office and property unit
 * id.
 */
package pw.otk.lk2.data.work

import kotlinx.serialization.Serializable

/**
 * Property names are used as the serialized keys exactly as written.
 */
@Serializable
data class CreateWorkRequestBody(
    val office: String?,
    val description: String,
    val desired_date: String,
    val contact_name: String,
    val contact_phone: String,
    val contact_email: String,
    val save_contact: Boolean,
    val property_unit_id: Int?
)
