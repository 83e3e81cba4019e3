/*
 * Holds one serializable work request with its schedule, outcome and contact fields, and derives
 * completion state and a Russian status label from the raw status code.
 */
package pw.otk.lk2.data.work

import kotlinx.serialization.Serializable

/**
 * Property names match serialized keys as written, and only id and status lack defaults, so every
 * other field may be absent.
 */
@Serializable
data class WorkRequest(
    val id: Int,
    val tenant_id: Int = 0,
    val property_unit_id: Int? = null,
    val office: String? = null,
    val category_id: Int? = null,
    val title: String? = null,
    val description: String? = null,
    val priority: String? = null,
    val status: String,
    val desired_date: String? = null,
    val scheduled_date: String? = null,
    val completed_at: String? = null,
    val act_pdf_path: String? = null,
    val reject_reason: String? = null,
    val created_at: String? = null,
    // Контакт
    val contact_name: String? = null,
    val contact_phone: String? = null,
    val contact_email: String? = null,
    val tenant_name: String? = null,
    val property_name: String? = null,
    val category_name: String? = null,
) {
    val isCompleted: Boolean get() = status == "completed"
    /**
     * True for every status except "completed", including "rejected".
     */
    val isActive: Boolean get() = !isCompleted

    /**
     * Unrecognized codes are shown unchanged, so "cancelled" displays as "cancelled".
     */
    val statusLabel: String get() = when (status) {
        "submitted" -> "В работе"
        "in_progress" -> "Выполняется"
        "completed" -> "Выполнено"
        "rejected" -> "Отклонено"
        else -> status
    }
}
