/*
 * Serializable recipient record that derives a dismissed check and a readable date from its raw
 * fields.
 */
package pw.otk.lk2.data.keys

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.serialization.Serializable

@Serializable
data class KeyRecipient(
    val recipient_id: Int,
    val person_id: Int,
    val fio: String = "",
    val is_dismissed: Int = 0,
    val added_at: String = ""
) {
    val isDismissed get() = is_dismissed == 1
    /**
     * Reformats the timestamp as day, short Russian month and year; if parsing fails, including on
     * an empty value, the raw string is returned.
     */
    val formattedDate get() = runCatching {
        LocalDateTime.parse(added_at, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
            .format(DateTimeFormatter.ofPattern("d MMM yyyy", Locale("ru")))
    }.getOrDefault(added_at)
}
