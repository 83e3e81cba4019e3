/*
 * Serializable employee pass; absent fields default to an empty code, null dates and level, and
 * not blocked.
 */
package pw.otk.lk2.data.staff

import kotlinx.serialization.Serializable

/**
 * Пропуск сотрудника.
 */
@Serializable
data class EmployeePass(
    val id: Int,
    val code: String = "",
    val start_date: String? = null,
    val end_date: String? = null,
    val is_blocked: Int = 0,
    val access_level_name: String? = null,
) {
    /**
     * Only 1 counts as blocked; 0 and any other number read as not blocked.
     */
    val isBlocked: Boolean get() = is_blocked == 1
}
