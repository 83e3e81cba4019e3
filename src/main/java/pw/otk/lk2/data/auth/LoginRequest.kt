/*
 * Bundles an email, a password and a remember flag into one kotlinx-serializable object.
 */
package pw.otk.lk2.data.auth

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val email: String,
    val password: String,
    val remember: Boolean,
)
