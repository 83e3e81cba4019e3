/*
 * Serializable payload pairing a device token with its platform string; both fields are required.
 */
package pw.otk.lk2.data.auth

import kotlinx.serialization.Serializable

@Serializable
data class DeviceUnregisterBody(
    val device_token: String,
    val platform: String
)
