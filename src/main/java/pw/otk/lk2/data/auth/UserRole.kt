/*
 * Names the user roles, each paired with the raw string that stands for it when serialized.
 */
package pw.otk.lk2.data.auth

import kotlinx.serialization.Serializable

/**
 * Serialized through raw, not the constant name.
 */
@Serializable(with = UserRoleSerializer::class)
enum class UserRole(val raw: String) {
    Admin("admin"),
    Security("security"),
    Tenant("tenant"),
    Unknown("unknown");

    companion object {
        // Unrecognized or missing values map to Unknown.
        fun from(raw: String?): UserRole =
            entries.firstOrNull { it.raw == raw } ?: Unknown
    }
}
