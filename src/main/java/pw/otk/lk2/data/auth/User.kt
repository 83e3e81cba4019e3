package pw.otk.lk2.data.auth

import kotlinx.serialization.Serializable

@Serializable
data class User(
    val id: Int,
    val email: String,
    val role: UserRole,
    val first_name: String? = null,
    val last_name: String? = null,
    val phone: String? = null,
) {
    /**
     * Falls back to email when both names are null, or one is null and the other empty.
     */
    val displayName: String
        get() = listOfNotNull(first_name, last_name).joinToString(" ").ifEmpty { email }

    val initials: String
        get() = listOfNotNull(first_name, last_name)
            .mapNotNull { it.firstOrNull()?.toString() }
            .joinToString("")
            .ifEmpty { email.take(2) }
            .uppercase()
}
