package pw.otk.lk2.data.staff

import kotlinx.serialization.Serializable

/**
 * Employee entry for a pass request, with its server and SKUD identifiers.
 */
@Serializable
data class PassRequestEmployeeEntry(
    val person_id: Int,
    val fio: String,
    val server_id: Int,
    val company_skud_id: Int,
    val department_skud_id: Int,
)
