package pw.otk.lk2.data.staff

import kotlinx.serialization.Serializable

/**
 * Тело для создания/редактирования сотрудника.
 *
 * [middle_name] — отчество: строка, либо null, если поле не заполнено.
 */
@Serializable
data class EmployeeFormBody(
    val last_name: String,
    val first_name: String,
    val middle_name: String? = null,
)
