/*
 * Holds one serializable key log event with who acted, when and from where, plus derived display
 * values: a create flag, a Russian action label and a reformatted timestamp.
 */
package pw.otk.lk2.data.keys

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.serialization.Serializable

@Serializable
data class KeyLogEntry(
    val id: Int,
    val action: String = "",
    val created_at: String = "",
    val user_id: Int = 0,
    val user_full_name: String = "",
    val email: String = "",
    val ip_address: String? = null,
    val payload: KeyLogPayload = KeyLogPayload(),
) {
    val isCreate: Boolean get() = action == "create"
    /**
     * Any action other than "create", including an empty one, gets the removal label.
     */
    val actionLabel: String get() = if (isCreate) "Добавлен" else "Удалён"

    val formattedDate: String get() {
        val inputFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        val outputFormatter = DateTimeFormatter.ofPattern("d MMM, HH:mm", Locale("ru"))
        // Text not matching the input pattern, such as an empty value, is returned unchanged.
        return runCatching {
            LocalDateTime.parse(created_at, inputFormatter).format(outputFormatter)
        }.getOrDefault(created_at)
    }
}
