package pw.otk.lk2.data.keys

import kotlinx.serialization.Serializable

/**
 * Данные записи журнала ключей: арендатор, объект аренды и сотрудник.
 * Все поля необязательны и по умолчанию равны `null`.
 */
@Serializable
data class KeyLogPayload(
    val tenant_id: Int? = null,
    val tenant_name: String? = null,
    val property_unit_id: Int? = null,
    val property_unit_name: String? = null,
    val property_unit_address: String? = null,
    val person_id: Int? = null,
    val person_fio: String? = null,
    val person_tab_number: String? = null,
)
