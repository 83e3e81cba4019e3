package pw.otk.lk2.data.cars

/**
 * Статусы для отображения в UI. Entered exists only here, and Used has a different label than
 * EntryRequestStatus.Used.
 */
enum class EntryRequestUiStatus(val label: String) {
    Pending("На согласовании"),
    Approved("Одобрено"),
    Entered("Въехал"),
    Used("Выехал"),
    Done("Завершено"),
    Rejected("Отклонено"),
    Unknown("Неизвестно"),
}
