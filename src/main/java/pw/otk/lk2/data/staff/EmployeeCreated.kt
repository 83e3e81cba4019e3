package pw.otk.lk2.data.staff

import kotlinx.serialization.Serializable

/**
 * Only id is declared; the other response fields are skipped, which needs ignoreUnknownKeys.
 */
@Serializable
data class EmployeeCreated(
    val id: Int,
)
