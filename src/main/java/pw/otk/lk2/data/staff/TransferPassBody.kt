package pw.otk.lk2.data.staff

import kotlinx.serialization.Serializable

/** Тело: перенос пропуска на другого человека. */
@Serializable
data class TransferPassBody(val target_person_id: Int)
