package pw.otk.lk2.data.cars

/** Статусы для отображения в UI. */
enum class EntryRequestUiStatus(val label: String) {
    /**
     * Entered exists only here, and Used has a different label than EntryRequestStatus.Used.
     */
    Pending("На согласовании"),
    Approved("Одобрено"),
    Entered("Въехал"),
    Used("Выехал"),
    Done("Завершено"),
    Rejected("Отклонено"),
    Unknown("Неизвестно"),
}
