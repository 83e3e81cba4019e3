/*
 * Serializable settings holding one nullable Int for entry-request arrival notifications, which
 * defaults to null.
 */
package pw.otk.lk2.data.auth

import kotlinx.serialization.Serializable

@Serializable
data class ProfileSettings(
    val notify_entry_request_arrival: Int? = null
)
