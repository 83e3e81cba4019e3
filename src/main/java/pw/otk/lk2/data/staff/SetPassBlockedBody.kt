package pw.otk.lk2.data.staff

import kotlinx.serialization.Serializable

/** Тело: блок/разблок. */
@Serializable
data class SetPassBlockedBody(val is_blocked: Int)
