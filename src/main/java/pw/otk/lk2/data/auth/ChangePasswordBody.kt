package pw.otk.lk2.data.auth

import kotlinx.serialization.Serializable

/**
 * The action default is sent because the app's Json has encodeDefaults enabled.
 */
@Serializable
data class ChangePasswordBody(
    val action: String = "change_password", val current_password: String,
    val new_password: String, val confirm_password: String,
)
