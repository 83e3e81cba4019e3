package pw.otk.lk2.data.api

import kotlinx.serialization.Serializable

/**
 * Общая обёртка ответа lk2 API:
 * { "success": bool, "data": T?, "message": string?, "error": string? }
 */
@Serializable
data class ApiEnvelope<T>(
    val success: Boolean = false,
    val data: T? = null,
    val message: String? = null,
    val error: String? = null,
)
