/*
 * Serializable staff record whose computed properties turn raw fields into display values: the
 * full name, initials, photo URLs prefixed with the portal base URL, and an avatar hue. Integer
 * flags become booleans.
 */
package pw.otk.lk2.data.staff

import kotlin.math.abs
import kotlinx.serialization.Serializable
import pw.otk.lk2.data.api.ApiConfig

@Serializable
data class Employee(
    val id: Int,
    val skud_id: Int? = null,
    val last_name: String = "",
    val first_name: String = "",
    val middle_name: String? = null,
    val is_dismissed: Int = 0,
    val new_added: Int = 0,
    val has_photo: Int = 0,
    val photo_path: String? = null,
    val photo_thumb_path: String? = null,
    val server_id: Int? = null,
    val company_skud_id: Int? = null,
    val department_skud_id: Int? = null,
    val tab_number: String? = null,
    val company_name: String? = null,
    val department_name: String? = null,
    val passes_count: Int = 0,
    val status: Int? = null,
    val synced_at: String? = null,
) {
    /**
     * Only the value 1 counts as true, so any other number, 2 included, reads as false.
     */
    val isDismissed: Boolean get() = is_dismissed == 1
    val canEditName: Boolean get() = new_added == 1

    /**
     * A null middle name and empty parts are dropped, so "Smith", "", null gives "Smith" with no
     * stray spaces.
     */
    val fullName: String
        get() = listOfNotNull(last_name, first_name, middle_name)
            .filter { it.isNotEmpty() }
            .joinToString(" ")

    val initials: String
        get() {
            val sb = StringBuilder()
            last_name.firstOrNull()?.let { sb.append(it) }
            first_name.firstOrNull()?.let { sb.append(it) }
            // Last name "smith" and first name "ann" give "SA". If both are empty, the result is
            // "?".
            return if (sb.isEmpty()) "?" else sb.toString().uppercase()
        }

    val photoUrl: String?
        get() {
            // The thumbnail is preferred. An empty thumbnail does not fall back to photo_path; it
            // yields null.
            val raw = photo_thumb_path ?: photo_path
            return raw?.takeIf { it.isNotEmpty() }?.let { "${ApiConfig.PORTAL_URL}$it" }
        }

    val fullPhotoUrl: String?
        get() = photo_path?.takeIf { it.isNotEmpty() }?.let { "${ApiConfig.PORTAL_URL}$it" }

    /** Id-based hue (degrees) for deterministic avatar coloring */
    val avatarHueDeg: Float
        get() = run {
            // For example, id 25 gives index 1 and a hue of 168.
            val i = (abs(id) % 12)
            floatArrayOf(32f, 168f, 12f, 200f, 54f, 280f, 130f, 340f, 60f, 220f, 90f, 300f)[i]
        }
}
