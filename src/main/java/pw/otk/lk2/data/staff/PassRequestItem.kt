/*
 * Decodes one pass request with its employees and optional details, and derives from the raw
 * status string whether it is active and what label to show.
 */
package pw.otk.lk2.data.staff

import kotlinx.serialization.Serializable

@Serializable
data class PassRequestItem(
    val id: Int,
    val employees: List<PassRequestEmployee> = emptyList(),
    val status: String = "",
    val due_date: String? = null,
    val comment: String? = null,
    val created_at: String? = null,
    val tenant_name: String? = null,
    val created_by_name: String? = null,
) {
    /**
     * Only "submitted" counts as active, so "done" and any unknown status do not.
     */
    val isActive: Boolean get() = status == "submitted"
    /**
     * Unknown statuses fall back to the raw string, so the default empty status gives an empty
     * label.
     */
    val statusLabel: String get() = when (status) {
        "submitted" -> "В работе"
        "done" -> "Выполнено"
        else -> status
    }
}
