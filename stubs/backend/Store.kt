// Stand-in for the pw.otk.lk2 app's backend: a small local test double, NOT the real server.
// The in-memory store: one mutable list of JSON objects per kind, ids from counters, filled from seed.json.
package backend

import java.time.LocalDate
import java.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

private val TOKEN = Regex("""\{(?:d([+-])(\d+|n)|(n3?))\}""")

class Store(seedText: String) {
    private val data = LinkedHashMap<String, MutableList<JsonObject>>()
    private val seq = HashMap<String, Int>()

    /** Served bytes by URL path (documents, employee photos): path → (mime, bytes). */
    val files = LinkedHashMap<String, Pair<String, ByteArray>>()

    init {
        load(Json.parseToJsonElement(seedText).jsonObject)
    }

    fun all(kind: String): MutableList<JsonObject> = data.getOrPut(kind) { mutableListOf() }
    fun peek(kind: String): List<JsonObject> = data[kind]?.toList() ?: emptyList()
    fun get(kind: String, id: Int?): JsonObject? = if (id == null) null else data[kind]?.firstOrNull { it.int("id") == id }

    fun nextId(kind: String): Int {
        val n = maxOf(seq[kind] ?: 0, data[kind]?.maxOfOrNull { it.id } ?: 0) + 1
        seq[kind] = n
        return n
    }

    /** Adds the record, giving it the next id when it has none. */
    fun insert(kind: String, o: JsonObject): JsonObject {
        val rec = if (o.int("id") != null) o else JsonObject(linkedMapOf<String, JsonElement>("id" to JsonPrimitive(nextId(kind))) + o.without("id"))
        all(kind).add(rec)
        return rec
    }

    fun update(kind: String, id: Int, change: (JsonObject) -> JsonObject): JsonObject {
        val list = all(kind)
        val i = list.indexOfFirst { it.id == id }
        if (i < 0) throw ApiError(404, "Запись не найдена")
        return change(list[i]).also { list[i] = it }
    }

    fun remove(kind: String, pred: (JsonObject) -> Boolean): Int {
        val list = all(kind)
        val before = list.size
        list.removeAll(pred)
        return before - list.size
    }

    // ── seed ────────────────────────────────────────────────────────────────

    /**
     * Every top-level array is a kind (keys starting with "_" are comments). Strings may hold date
     * tokens: `{d+1}` / `{d-3}` = today ± days as yyyy-MM-dd. "generate" entries add `count` records
     * of a kind from a template where `{n}` is the running number 1..count, `{n3}` the same as three
     * digits, `{d-n}` today minus n days, and an array value picks its items in turn.
     * "files" entries give a path and mime plus one of: "pdf" (lines; the first is the title),
     * "png" (an avatar colour "#RRGGBB", optional "size"), "text", "base64".
     * Users' "tenant_ids" become "user_tenants" link records (the link id is Tenant.id in /me).
     */
    private fun load(seed: JsonObject) {
        val today = LocalDate.now()
        for ((kind, v) in seed) {
            if (kind.startsWith("_") || kind == "generate" || kind == "files") continue
            v.jsonArray.forEach { insert(kind, resolve(it, 0, today, false).jsonObject) }
        }
        seed["generate"]?.jsonArray?.forEach { spec ->
            spec as JsonObject
            val kind = spec.str("kind")!!
            val tpl = spec.obj("template")!!
            for (n in 1..(spec.int("count") ?: 0)) insert(kind, resolve(tpl, n, today, true).jsonObject)
        }
        seed["files"]?.jsonArray?.forEach { f ->
            f as JsonObject
            val mime = f.str("mime") ?: "application/octet-stream"
            val bytes = when {
                f.arr("pdf") != null -> f.arr("pdf")!!.map { it.jsonPrimitive.content }.let { Pdf.build(it.first(), it.drop(1)) }
                f.str("png") != null -> Png.avatar(f.int("size") ?: 96, f.str("png")!!.removePrefix("#").toInt(16))
                f.str("base64") != null -> Base64.getDecoder().decode(f.str("base64"))
                else -> (f.str("text") ?: "").toByteArray()
            }
            files[f.str("path")!!] = mime to bytes
        }
        val users = all("users")
        users.toList().forEach { u ->
            u.arr("tenant_ids")?.forEach { t -> insert("user_tenants", obj("user_id" to u.id, "tenant_id" to t.jsonPrimitive.int)) }
            update("users", u.id) { it.without("tenant_ids") }
        }
    }

    private fun resolve(e: JsonElement, n: Int, today: LocalDate, rotate: Boolean): JsonElement = when (e) {
        is JsonObject -> JsonObject(e.mapValues { resolve(it.value, n, today, rotate) })
        is JsonArray ->
            if (rotate && e.isNotEmpty()) resolve(e[(n - 1) % e.size], n, today, false)
            else JsonArray(e.map { resolve(it, n, today, rotate) })
        is JsonPrimitive -> if (!e.isString) e else JsonPrimitive(TOKEN.replace(e.content) { m ->
            val g = m.groupValues
            when (g[3]) {
                "n" -> n.toString()
                "n3" -> "%03d".format(n % 1000)
                else -> {
                    val k = if (g[2] == "n") n.toLong() else g[2].toLong()
                    (if (g[1] == "-") today.minusDays(k) else today.plusDays(k)).toString()
                }
            }
        })
    }
}
