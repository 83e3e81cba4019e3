package pw.otk.lk2.data.api

import kotlinx.serialization.Serializable

/**
 * A cookie as [PersistentCookieJar] keeps it on disk.
 */
@Serializable
data class StoredCookie(
    val name: String,
    val value: String,
    val expiresAt: Long,
    val domain: String,
    val path: String,
    val secure: Boolean,
    val httpOnly: Boolean,
    val hostOnly: Boolean,
)
