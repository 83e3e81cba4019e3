/*
 * Serializable profile payload that requires both names, while the middle name and phone default
 * to null.
 */
package pw.otk.lk2.data.auth

import kotlinx.serialization.Serializable

@Serializable
data class ProfileBody(
    val last_name: String,
    val first_name: String,
    val middle_name: String? = null,
    val phone: String? = null
)
