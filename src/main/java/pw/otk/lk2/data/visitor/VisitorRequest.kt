/*
 * Holds one visitor request decoded with kotlinx.serialization, plus derived status flags and a
 * display label.
 */
package pw.otk.lk2.data.visitor

import kotlinx.serialization.Serializable

/**
 * Every field except id has a default, so JSON missing those keys still decodes; status falls back
 * to "pending".
 */
@Serializable
data class VisitorRequest(
    val id: Int,
    val tenant_id: Int = 0,
    val building_entrance_id: Int = 0,
    val visitor_name: String = "",
    val visit_date: String = "",
    val status: String = "pending",
    val done_at: String? = null,
    val done_by: Int? = null,
    val created_by: Int? = null,
    val created_at: String? = null,
    val updated_at: String? = null,
    val tenant_name: String? = null,
    val entrance_name: String? = null,
    val property_name: String? = null,
    val created_by_name: String? = null,
    val done_by_name: String? = null
) {
    val isPending: Boolean get() = status == "pending"
    /**
     * Any status other than "pending" counts as done, so isPending and isDone are always opposite.
     */
    val isDone: Boolean get() = status != "pending"

    /**
     * Any unlisted status is shown unchanged as its raw string.
     */
    val statusLabel: String get() = when (status) {
        "pending" -> "Ожидается"
        "done" -> "Прибыл"
        else -> status
    }
}
