/*
 * Holds one car entry request decoded with kotlinx.serialization, with its status parsed by a
 * custom serializer, and derives display values from the raw fields. The UI status prefers
 * recorded visit times over the stored status, and the purpose text falls back from the label to a
 * local lookup and then to the raw code.
 */
package pw.otk.lk2.data.cars

import kotlinx.serialization.Serializable

@Serializable
data class EntryRequest(
    val id: Int,
    val brand: String? = null,
    val license_plate: String,
    val visit_date: String? = null,
    val visit_time_from: String? = null,
    val visit_time_to: String? = null,
    val entrance_id: Int? = null,
    val entrance_name: String? = null,
    val purpose: String? = null,
    val purpose_label: String? = null,
    @Serializable(with = EntryRequestStatusSerializer::class)
    val status: EntryRequestStatus,
    val notes: String? = null,
    val created_at: String? = null,
    val request_number: String? = null
) {
    /**
     * An empty purpose_label is skipped. For example, purpose "x" with no local label yields "x".
     */
    val purposeDisplay: String?
        get() = purpose_label?.takeIf { it.isNotEmpty() }
            ?: purpose?.let { localPurposeLabels[it] ?: it }

    val inferredPlateMode: PlateMode
        get() = inferPlateMode(license_plate)

    val uiStatus: EntryRequestUiStatus
        get() {
            // The end time is checked first, so a request with both times reads as Used even when
            // status is Pending.
            if (!visit_time_to.isNullOrEmpty()) return EntryRequestUiStatus.Used
            if (!visit_time_from.isNullOrEmpty()) return EntryRequestUiStatus.Entered
            // Reached only when neither visit time is set.
            return when (status) {
                EntryRequestStatus.Pending -> EntryRequestUiStatus.Pending
                EntryRequestStatus.Approved -> EntryRequestUiStatus.Approved
                EntryRequestStatus.Used -> EntryRequestUiStatus.Used
                EntryRequestStatus.Done -> EntryRequestUiStatus.Done
                EntryRequestStatus.Rejected -> EntryRequestUiStatus.Rejected
                EntryRequestStatus.Unknown -> EntryRequestUiStatus.Unknown
            }
        }
}
