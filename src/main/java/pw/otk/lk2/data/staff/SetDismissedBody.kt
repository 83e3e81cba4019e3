/*
 * Serializable request body whose single field is_dismissed is an Int.
 */
package pw.otk.lk2.data.staff

import kotlinx.serialization.Serializable

@Serializable
data class SetDismissedBody(val is_dismissed: Int)
