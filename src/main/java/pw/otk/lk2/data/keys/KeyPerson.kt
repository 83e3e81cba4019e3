/*
 * Serializable person record that derives a dismissed check and a single display name from its raw
 * fields.
 */
package pw.otk.lk2.data.keys

import kotlinx.serialization.Serializable

@Serializable
data class KeyPerson(
    val id: Int,
    val last_name: String = "",
    val first_name: String = "",
    val middle_name: String? = null,
    val is_dismissed: Int = 0
) {
    val isDismissed get() = is_dismissed == 1
    /**
     * Drops a null middle name and any empty parts, so single spaces join only non-empty names.
     */
    val fullName get() = listOfNotNull(last_name, first_name, middle_name)
        .filter { it.isNotEmpty() }.joinToString(" ")
}
