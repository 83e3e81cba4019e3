package pw.otk.lk2.data.staff

import kotlinx.serialization.Serializable

/**
 * Employee selected for a pass request.
 */
@Serializable
data class PassRequestEmployee(
    val fio: String = "",
    val person_id: Int = 0
)
