package pw.otk.lk2.data.auth

import kotlinx.serialization.Serializable

/**
 * The action default is left out of the JSON unless encodeDefaults is enabled.
 */
@Serializable
data class ChangePasswordBody(
    val action: String = "change_password", val current_password: String,
    val new_password: String, val confirm_password: String,
)
