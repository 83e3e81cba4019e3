package pw.otk.lk2.data.staff

import kotlinx.serialization.Serializable

/**
 * Only id is declared; other response fields decode only with ignoreUnknownKeys enabled.
 */
@Serializable
data class EmployeeCreated(
    val id: Int,
)
