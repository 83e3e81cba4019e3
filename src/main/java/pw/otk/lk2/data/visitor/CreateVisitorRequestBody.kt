/*
 * Serializable payload of entrance id, visit date and visitor name; no field has a default, so
 * each one is required.
 */
package pw.otk.lk2.data.visitor

import kotlinx.serialization.Serializable

@Serializable
data class CreateVisitorRequestBody(
    val building_entrance_id: Int,
    val visit_date: String,
    val visitor_name: String,
)
