package pw.otk.lk2.data.auth

import kotlinx.serialization.Serializable

/** Device token registration request body. */
@Serializable
data class DeviceRegisterBody(
    val device_token: String,
    val platform: String,
    val environment: String? = null,
    val tenant_id: Int? = null,
)
