// Stand-in for the pw.otk.lk2 app's backend: a small local test double, NOT the real server.
// The HTTP server (JDK com.sun.net.httpserver), the router, the per-request context and main().
package backend

import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/**
 * The stand-in backend. State lives in memory, starting from the classpath resource `/seed.json`
 * (a new instance starts from the seed again).
 */
class StubBackend {
    private val store = Store(
        StubBackend::class.java.getResourceAsStream("/seed.json")?.use { it.readBytes().toString(Charsets.UTF_8) }
            ?: error("seed.json is not on the classpath"),
    )
    private val api = Api(store)
    private val lock = Any()
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null
    private var port = 0

    /** Binds 127.0.0.1 (0 = any free port) and returns the port actually bound. */
    fun start(port: Int = 0): Int {
        check(server == null) { "already started" }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        val p = Executors.newFixedThreadPool(4) { r -> Thread(r, "stub-backend").apply { isDaemon = true } }
        s.executor = p
        s.createContext("/") { serve(it) }
        s.start()
        server = s
        pool = p
        this.port = s.address.port
        return this.port
    }

    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
        pool = null
    }

    val baseUrl: String get() = "http://127.0.0.1:$port"

    /**
     * A snapshot of one kind of the in-memory state (records as stored; replies add derived names).
     * Kinds:
     * - accounts: `users` (email, password, role, names, phone, notify_entry_request_arrival),
     *   `user_tenants` (user_id, tenant_id; its id is Tenant.id in /me), `sessions` (token = the
     *   `lk2_session` cookie, user_id, tenant_id = selected tenant, remember), `devices` (device_token,
     *   platform, environment, user_id, tenant_id), `notifications` (user_id, is_read),
     *   `password_resets` (forgot-password requests);
     * - reference: `tenants` (name, inn, features, menu), `entrances` + `tenant_entrances` (links:
     *   tenant_id, entrance_id, is_active), `building_entrances` + `tenant_building_entrances`,
     *   `purposes`, `units` (rented premises; property_unit_id in replies), `contacts`;
     * - data: `entry_requests`, `vehicles` (entrance_ids), `documents` (content_html for HTML ones),
     *   `news`, `employees`, `passes` (employee_id), `key_recipients` (tenant_id, property_unit_id,
     *   person_id = employee id), `key_log`, `pass_requests`, `visitor_requests`, `work_requests`;
     * - `files`: served bytes as {path, mime, size} (documents and employee photos).
     */
    fun records(kind: String): List<JsonObject> = synchronized(lock) {
        if (kind == "files") store.files.map { (p, f) -> obj("path" to p, "mime" to f.first, "size" to f.second.size) }
        else store.peek(kind)
    }

    private fun serve(ex: HttpExchange) {
        val resp = try {
            val body = ex.requestBody.readBytes()
            synchronized(lock) {
                api.dispatch(ex.requestMethod, ex.requestURI, ex.requestHeaders, body, ex.remoteAddress?.address?.hostAddress ?: "127.0.0.1")
            }
        } catch (e: Throwable) {
            System.err.println("stub backend: ${ex.requestMethod} ${ex.requestURI}: $e")
            errorResp(500, "Внутренняя ошибка стенда: ${e.message ?: e.javaClass.simpleName}")
        }
        try {
            resp.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
            ex.responseHeaders.set("Content-Type", resp.type)
            val noBody = resp.body.isEmpty() || ex.requestMethod == "HEAD"
            ex.sendResponseHeaders(resp.status, if (noBody) -1 else resp.body.size.toLong())
            if (!noBody) ex.responseBody.write(resp.body)
        } finally {
            ex.close()
        }
    }
}

fun errorResp(status: Int, message: String, headers: List<Pair<String, String>> = emptyList()) =
    Resp(status, obj("success" to false, "message" to message).toString().toByteArray(), JSON_TYPE, headers)

const val JSON_TYPE = "application/json; charset=utf-8"
const val COOKIE = "lk2_session"

/** The router: routes are (method, whole-path regex); the query string is parsed separately. */
class Api(val store: Store) {
    class Route(val method: String, val rx: Regex, val public: Boolean, val handler: Ctx.() -> Resp)

    private val routes = mutableListOf<Route>()

    fun route(method: String, pattern: String, public: Boolean = false, handler: Ctx.() -> Resp) {
        routes += Route(method, Regex(pattern), public, handler)
    }

    init {
        authRoutes()
        carRoutes()
        staffRoutes()
        requestRoutes()
    }

    fun dispatch(method: String, uri: URI, headers: Headers, body: ByteArray, ip: String): Resp {
        val ctx = Ctx(store, method.uppercase(), uri.path ?: "/", parseQuery(uri.rawQuery), headers, body, ip)
        return try {
            if (!ctx.path.startsWith("/api/")) return ctx.serveFile()
            val found = routes.mapNotNull { r -> r.rx.matchEntire(ctx.path)?.let { r to it } }
            if (found.isEmpty()) throw ApiError(404, "Метод API не найден: ${ctx.path}")
            val (r, m) = found.firstOrNull { it.first.method == ctx.method }
                ?: throw ApiError(405, "Метод ${ctx.method} не поддерживается для ${ctx.path}")
            ctx.groups = m.groupValues.drop(1)
            if (!r.public) ctx.requireSession()
            r.handler(ctx)
        } catch (e: ApiError) {
            errorResp(e.status, e.message, ctx.outHeaders)
        }
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
}

/** One request: its parts, the session, reply helpers and the tenant checks every area uses. */
class Ctx(
    val store: Store,
    val method: String,
    val path: String,
    val query: Map<String, String>,
    val headers: Headers,
    val body: ByteArray,
    val ip: String,
) {
    var groups: List<String> = emptyList()
    val outHeaders = mutableListOf<Pair<String, String>>()
    var session: JsonObject? = null

    /** The path's n-th number group. */
    fun id(n: Int = 0): Int = groups[n].toInt()

    fun q(k: String): String? = query[k]?.takeIf { it.isNotEmpty() }
    fun qInt(k: String): Int? = q(k)?.let { it.toIntOrNull() ?: throw ApiError(400, "Параметр $k должен быть числом") }

    /** The JSON body; an empty body counts as `{}`. */
    val json: JsonObject by lazy {
        if (body.isEmpty()) JsonObject(emptyMap())
        else runCatching { Json.parseToJsonElement(body.toString(Charsets.UTF_8)) as JsonObject }.getOrNull()
            ?: throw ApiError(400, "Некорректный JSON в теле запроса")
    }

    fun ok(data: Any? = JsonObject(emptyMap()), status: Int = 200, message: String? = null): Resp {
        val o = obj("success" to true, "data" to data).let { if (message != null) it.with("message" to message) else it }
        return Resp(status, o.toString().toByteArray(), JSON_TYPE, outHeaders)
    }

    /** Sets X-Total-Count to the full size and cuts a page by limit/offset or page/per_page. */
    fun paged(all: List<JsonObject>): List<JsonObject> {
        outHeaders += "X-Total-Count" to all.size.toString()
        val limit = qInt("limit") ?: qInt("per_page")
        val page = qInt("page")
        if ((limit ?: 0) < 0 || (page ?: 1) < 1 || (qInt("offset") ?: 0) < 0) throw ApiError(400, "Некорректные параметры страницы")
        val size = limit ?: if (page != null) 20 else null
        val offset = qInt("offset") ?: if (page != null) (page - 1) * size!! else 0
        return all.drop(offset).let { if (size != null) it.take(size) else it }
    }

    /** status=a,b keeps the records in one of those states; without it, all. */
    fun byStatus(list: List<JsonObject>): List<JsonObject> =
        q("status")?.split(',')?.map(String::trim)?.toSet()?.let { s -> list.filter { it.str("status") in s } } ?: list

    /** order=asc|desc, else the default. */
    fun desc(default: Boolean): Boolean = when (q("order")) {
        null -> default
        "asc" -> false
        "desc" -> true
        else -> throw ApiError(400, "Параметр order: asc или desc")
    }

    // ── session, user, tenant ──────────────────────────────────────────────

    fun cookie(name: String): String? = headers["Cookie"].orEmpty().flatMap { it.split(';') }
        .map { it.trim() }.firstOrNull { it.startsWith("$name=") }?.substringAfter('=')

    fun findSession(): JsonObject? = cookie(COOKIE)?.let { t -> store.all("sessions").firstOrNull { it.str("token") == t } }

    fun requireSession() {
        session = findSession()?.takeIf { store.get("users", it.int("user_id")) != null }
            ?: throw ApiError(401, "Требуется вход в систему")
    }

    val user: JsonObject get() = store.get("users", session?.int("user_id")) ?: throw ApiError(401, "Требуется вход в систему")

    fun tenantIds(u: JsonObject = user): List<Int> =
        store.all("user_tenants").filter { it.int("user_id") == u.id }.mapNotNull { it.int("tenant_id") }

    /** The tenant, when the user is linked to it; else 403. */
    fun checkTenant(tid: Int?): JsonObject {
        if (user.str("role") != "tenant") throw ApiError(403, "Раздел доступен только арендаторам")
        if (tid == null || tid !in tenantIds()) throw ApiError(403, "Нет доступа к этому арендатору")
        return store.get("tenants", tid) ?: throw ApiError(404, "Арендатор не найден")
    }

    /** The tenant selected in the session (POST /api/auth/select-tenant). */
    fun tenant(): JsonObject {
        if (user.str("role") != "tenant") throw ApiError(403, "Раздел доступен только арендаторам")
        return checkTenant(session?.int("tenant_id") ?: throw ApiError(409, "Сначала выберите арендатора"))
    }

    fun tid(): Int = tenant().id

    fun feature(t: JsonObject, flag: String, title: String) {
        if (t.obj("features")?.bool(flag) != true) throw ApiError(403, "Раздел «$title» не подключён для ${t.str("name")}")
    }

    /** A record of [kind] that belongs to tenant [tid]; else 404 with [notFound]. */
    fun owned(kind: String, id: Int?, tid: Int, notFound: String): JsonObject =
        store.get(kind, id)?.takeIf { it.int("tenant_id") == tid } ?: throw ApiError(404, notFound)

    fun displayName(u: JsonObject?): String? = u?.let {
        listOfNotNull(it.str("last_name"), it.str("first_name")).filter(String::isNotBlank).joinToString(" ").ifEmpty { it.str("email") }
    }

    fun fio(e: JsonObject): String =
        listOfNotNull(e.str("last_name"), e.str("first_name"), e.str("middle_name")).filter(String::isNotBlank).joinToString(" ")

    fun tenantName(tid: Int?): String? = store.get("tenants", tid)?.str("name")

    /** Non-/api paths: stored document files and employee photos (no session needed). */
    fun serveFile(): Resp {
        if (method != "GET" && method != "HEAD") throw ApiError(405, "Метод $method не поддерживается")
        if (path == "/") return ok(obj("service" to "pw.otk.lk2 stand-in backend (not the real server)"))
        val (mime, bytes) = store.files[path] ?: throw ApiError(404, "Файл не найден: $path")
        return Resp(200, bytes, mime, listOf("Cache-Control" to "no-cache"))
    }
}

/** Runs the stand-in: args[0] = port (default 8080). Blocks until killed. */
fun main(args: Array<String>) {
    val backend = StubBackend()
    val port = backend.start(args.getOrNull(0)?.toIntOrNull() ?: 8080)
    println("Stub backend on http://127.0.0.1:$port")
    Runtime.getRuntime().addShutdownHook(Thread { backend.stop() })
    Thread.currentThread().join()
}
