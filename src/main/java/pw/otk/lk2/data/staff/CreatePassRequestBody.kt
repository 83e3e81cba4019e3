/*
 * Serializable request body for a pass: tenant, due date, optional comment and employees.
 */
package pw.otk.lk2.data.staff

import kotlinx.serialization.Serializable

/**
 * Callers may omit comment, which then defaults to null.
 */
@Serializable
data class CreatePassRequestBody(
    val tenant_id: Int,
    val due_date: String,
    val comment: String? = null,
    val employees: List<PassRequestEmployeeEntry>,
)
