package pw.otk.lk2.data.staff

import kotlinx.serialization.Serializable

/** Человек-цель переноса. */
@Serializable
data class TransferTarget(
    val id: Int,
    val last_name: String = "",
    val first_name: String = "",
    val middle_name: String? = null,
    val tenant_name: String? = null,
) {
    /** ФИО через пробел; null и пустые части пропускаются. */
    val fullName: String
        get() = listOfNotNull(last_name, first_name, middle_name).filter { it.isNotEmpty() }.joinToString(" ")
}
