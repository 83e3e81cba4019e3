// Stand-in for the pw.otk.lk2 app's backend: a small local test double, NOT the real server.
// JSON tree helpers, reply/error types and date helpers shared by the other files.
package backend

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull

/** Thrown by handlers; becomes a non-2xx reply `{"success":false,"message":...}`. */
class ApiError(val status: Int, override val message: String) : Exception(message)

/** One HTTP reply. Headers is a list so Set-Cookie may repeat. */
class Resp(val status: Int, val body: ByteArray, val type: String, val headers: List<Pair<String, String>> = emptyList())

/** Kotlin value → JSON tree (null, strings, numbers, booleans, maps, iterables, trees). */
fun jv(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to jv(it.value) })
    is Iterable<*> -> JsonArray(v.map { jv(it) })
    else -> JsonPrimitive(v.toString())
}

fun obj(vararg p: Pair<String, Any?>): JsonObject = JsonObject(p.associate { it.first to jv(it.second) })

/** A copy with the given keys set (added or replaced, order kept). */
fun JsonObject.with(vararg p: Pair<String, Any?>): JsonObject =
    JsonObject(LinkedHashMap<String, JsonElement>(this).apply { p.forEach { put(it.first, jv(it.second)) } })

fun JsonObject.without(vararg keys: String): JsonObject = JsonObject(filterKeys { it !in keys })

fun JsonObject.str(k: String): String? = (this[k] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
fun JsonObject.int(k: String): Int? = (this[k] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.let { it.intOrNull ?: it.content.toIntOrNull() }
fun JsonObject.bool(k: String): Boolean? =
    (this[k] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.let { it.booleanOrNull ?: it.intOrNull?.let { i -> i != 0 } }
fun JsonObject.arr(k: String): JsonArray? = this[k] as? JsonArray
fun JsonObject.obj(k: String): JsonObject? = this[k] as? JsonObject
val JsonObject.id: Int get() = int("id") ?: 0

/** A list of ints under the first of [keys] present; array items may be ints or objects with "id". */
fun JsonObject.intList(vararg keys: String): List<Int>? {
    val a = keys.firstNotNullOfOrNull { this[it] as? JsonArray } ?: return null
    return a.map { e ->
        (e as? JsonObject)?.int("id") ?: (e as? JsonPrimitive)?.intOrNull ?: throw ApiError(422, "Ожидается список чисел")
    }
}

val DATE_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
fun now(): String = LocalDateTime.now().format(DATE_TIME)

/** A `yyyy-MM-dd` date (a longer value is cut to its date part). */
fun dateOf(raw: String?, what: String): LocalDate =
    runCatching { LocalDate.parse(raw?.trim()?.take(10)) }.getOrNull()
        ?: throw ApiError(422, "$what: ожидается дата в формате ГГГГ-ММ-ДД")

/** Plates are kept as sent, upper-cased and without spaces (Cyrillic letters stay Cyrillic). */
fun plateOf(raw: String?): String =
    raw?.uppercase()?.filterNot(Char::isWhitespace)?.takeIf { it.length >= 2 }
        ?: throw ApiError(422, "Укажите госномер автомобиля")

fun String?.clean(): String? = this?.trim()?.replace(Regex("\\s+"), " ")?.ifEmpty { null }

/** Sorted by the string values of [keys], then by id; reversed when [desc]. */
fun List<JsonObject>.ordered(desc: Boolean, vararg keys: String): List<JsonObject> {
    val cmp = Comparator<JsonObject> { a, b ->
        for (k in keys) {
            val c = (a.str(k) ?: "").compareTo(b.str(k) ?: "")
            if (c != 0) return@Comparator c
        }
        a.id.compareTo(b.id)
    }
    return sortedWith(if (desc) cmp.reversed() else cmp)
}

/** The record with just [keys] (those present), in that order. */
fun JsonObject.only(keys: List<String>): JsonObject = JsonObject(keys.filter { it in this }.associateWith { this[it]!! })

private fun keys(s: String) = s.split(' ').filter { it.isNotEmpty() }

/**
 * Reply shapes: exactly the fields of the app's model classes, so replies decode even without
 * ignoreUnknownKeys (internal fields such as an entry request's tenant_id or a vehicle's entrance_ids stay in the
 * store only).
 */
object Shape {
    val ENTRY = keys("id brand license_plate visit_date visit_time_from visit_time_to entrance_id entrance_name purpose purpose_label status notes created_at request_number")
    val VEHICLE = keys("id license_plate brand model color driver_name driver_phone notes is_active entry_blocked auto_open list_name entrances")
    val EMPLOYEE = keys("id skud_id last_name first_name middle_name is_dismissed new_added has_photo photo_path photo_thumb_path server_id company_skud_id department_skud_id tab_number company_name department_name passes_count status synced_at")
    val PASS = keys("id code start_date end_date is_blocked access_level_name")
    val PASS_REQUEST = keys("id employees status due_date comment created_at tenant_name created_by_name")
    val VISITOR = keys("id tenant_id building_entrance_id visitor_name visit_date status done_at done_by created_by created_at updated_at tenant_name entrance_name property_name created_by_name done_by_name")
    val WORK = keys("id tenant_id property_unit_id office category_id title description priority status desired_date scheduled_date completed_at act_pdf_path reject_reason created_at contact_name contact_phone contact_email tenant_name property_name category_name")
    val KEY_LOG = keys("id action created_at user_id user_full_name email ip_address payload")
    val DOCUMENT = keys("id title subtitle type file_name file_mime is_published file_url has_content")
    val NEWS = keys("id title content is_published published_at author_name created_at")
}
