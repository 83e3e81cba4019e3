/*
 * Holds one serializable news record and derives display strings from it: dates come from the
 * publish or creation timestamp, and the preview strips tags from the content.
 */
package pw.otk.lk2.data.news

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.serialization.Serializable

@Serializable
data class NewsItem(
    val id: Int,
    val title: String = "",
    val content: String = "",
    val is_published: Int = 1,
    val published_at: String? = null,
    val author_name: String? = null,
    val created_at: String? = null,
) {
    /** Короткая дата: «18 апр» */
    val shortDate: String get() = formatDate(pickRaw(), "d MMM")

    /** Полная дата с годом и временем */
    val fullDate: String get() = formatDate(pickRaw(), "d MMMM yyyy, HH:mm")

    /** Превью — первые 100 символов без HTML, с троеточием */
    val plainPreview: String get() {
        // Tags become spaces rather than nothing, so "<p>a</p><p>b</p>" yields "a b", not "ab".
        val cleaned = content
            .replace(Regex("<[^>]+>"), " ")
            .replace(Regex("\\s+"), " ")
            .trim()
        // Trimming after the cut drops a trailing space before the ellipsis, so the result is at
        // most 101 characters.
        return if (cleaned.length > 100) cleaned.take(100).trim() + "…" else cleaned
    }

    /**
     * An empty but non-null published_at still wins over created_at, giving an empty date.
     */
    private fun pickRaw(): String? = published_at ?: created_at

    private fun formatDate(raw: String?, pattern: String): String {
        if (raw.isNullOrEmpty()) return ""
        // Input must match "yyyy-MM-dd HH:mm:ss"; any other form, such as one with a T separator,
        // yields "".
        return runCatching {
            val src = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            val dst = DateTimeFormatter.ofPattern(pattern, Locale("ru", "RU"))
            LocalDateTime.parse(raw, src).format(dst)
        }.getOrDefault("")
    }
}
