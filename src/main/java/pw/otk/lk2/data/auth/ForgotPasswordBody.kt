/*
 * Holds one email string, serializable with kotlinx.serialization for use as a request body.
 */
package pw.otk.lk2.data.auth

import kotlinx.serialization.Serializable

@Serializable
data class ForgotPasswordBody(val email: String)
