package pw.otk.lk2.data.cars

import kotlinx.serialization.Serializable

/**
 * Статус заявки. [raw] — строковое значение при (де)сериализации, [label] —
 * русская подпись. [Unknown] ловит неизвестные значения чтобы десериализация
 * не падала на новом статусе.
 */
@Serializable(with = EntryRequestStatusSerializer::class)
enum class EntryRequestStatus(val raw: String, val label: String) {
    Approved("approved", "Одобрено"),
    Pending("pending",   "На согласовании"),
    Done("done",         "Завершено"),
    Used("used",         "Выполнена"),
    Rejected("rejected", "Отклонено"),
    Unknown("unknown",   "Неизвестно"),
    ;

    /** Активные визиты (одобрено или на согласовании). */
    val isActive: Boolean get() = this == Approved || this == Pending

    companion object {
        /**
         * Matching is exact and case-sensitive; null or unmatched strings become Unknown instead
         * of throwing.
         */
        fun from(raw: String?): EntryRequestStatus =
            entries.firstOrNull { it.raw == raw } ?: Unknown
    }
}
