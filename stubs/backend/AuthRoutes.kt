// Stand-in for the pw.otk.lk2 app's backend: a small local test double, NOT the real server.
// Sessions, /me, tenant selection, menu, profile, password, devices, notifications.
package backend

import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

private fun incomplete(u: JsonObject) = u.str("first_name").isNullOrBlank() || u.str("last_name").isNullOrBlank()

/** Tenant list as /me and login give it: {id = link id, tenant_id, tenant_name, inn}. */
private fun Ctx.tenantsOf(u: JsonObject) = store.all("user_tenants").filter { it.int("user_id") == u.id }.mapNotNull { l ->
    store.get("tenants", l.int("tenant_id"))?.let { t -> obj("id" to l.id, "tenant_id" to t.id, "tenant_name" to t.str("name"), "inn" to t.str("inn")) }
}

private fun Ctx.me(u: JsonObject, s: JsonObject?): JsonObject {
    val tid = s?.int("tenant_id")?.takeIf { it in tenantIds(u) }
    return obj(
        "id" to u.id, "email" to u.str("email"), "role" to u.str("role"),
        "first_name" to u.str("first_name"), "last_name" to u.str("last_name"),
        "phone" to u.str("phone"), "tenants" to tenantsOf(u), "current_tenant_id" to tid,
        "features" to store.get("tenants", tid)?.obj("features"), "profile_incomplete" to incomplete(u),
    )
}

private fun sessionCookie(token: String, remember: Boolean) = buildString {
    append("$COOKIE=$token; Path=/; HttpOnly; SameSite=Lax")
    if (remember) append("; Max-Age=${30 * 86400}; Expires=")
        .append(DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC).plusDays(30)))
}

fun Api.authRoutes() {
    route("POST", "/api/auth/login", public = true) {
        val email = json.str("email")?.trim().orEmpty()
        val password = json.str("password").orEmpty()
        if (email.isEmpty() || password.isEmpty()) throw ApiError(422, "Введите e-mail и пароль")
        val u = store.all("users").firstOrNull { it.str("email").equals(email, ignoreCase = true) }
        if (u == null || u.str("password") != password) throw ApiError(401, "Неверный e-mail или пароль")
        val remember = json.bool("remember") == true
        val tenants = tenantsOf(u)
        val token = UUID.randomUUID().toString().replace("-", "")
        val s = store.insert(
            "sessions",
            obj(
                "token" to token, "user_id" to u.id, "tenant_id" to tenants.singleOrNull()?.int("tenant_id"),
                "remember" to remember, "created_at" to now(), "ip" to ip,
            ),
        )
        outHeaders += "Set-Cookie" to sessionCookie(token, remember)
        ok(me(u, s).without("features").with("select_tenant" to (tenants.size > 1)))
    }

    route("POST", "/api/auth/logout", public = true) {
        findSession()?.let { s -> store.remove("sessions") { it.id == s.id } }
        outHeaders += "Set-Cookie" to "$COOKIE=; Path=/; Max-Age=0; Expires=Thu, 01 Jan 1970 00:00:00 GMT"
        ok()
    }

    route("POST", "/api/auth/forgot-password", public = true) {
        val email = json.str("email")?.trim().orEmpty()
        if (email.isEmpty()) throw ApiError(422, "Введите e-mail")
        val u = store.all("users").firstOrNull { it.str("email").equals(email, ignoreCase = true) }
            ?: throw ApiError(404, "Пользователь с e-mail $email не найден")
        store.insert("password_resets", obj("user_id" to u.id, "email" to u.str("email"), "created_at" to now()))
        ok(message = "Ссылка для восстановления пароля отправлена на ${u.str("email")}")
    }

    route("GET", "/api/auth/me") { ok(me(user, session)) }

    route("POST", "/api/auth/select-tenant") {
        val tid = json.int("tenant_id") ?: throw ApiError(422, "Не указан арендатор")
        checkTenant(tid)
        session = store.update("sessions", session!!.id) { it.with("tenant_id" to tid) }
        ok()
    }

    route("GET", "/api/auth/menu") {
        val tid = session?.int("tenant_id")?.takeIf { it in tenantIds() }
        val ids = store.get("tenants", tid)?.arr("menu")?.map { it.jsonPrimitive.content }.orEmpty()
        ok(ids.map { obj("id" to it) })
    }

    route("GET", "/api/notifications") {
        val mine = store.all("notifications").filter { it.int("user_id") == user.id }
        val unread = mine.filter { it.int("is_read") != 1 }
        ok(obj("unread_count" to unread.size))
    }

    route("GET", "/api/profile") {
        ok(obj("notify_entry_request_arrival" to (user.int("notify_entry_request_arrival") ?: 0)))
    }

    // PUT carries either the profile fields (ProfileBody) or the notify flag, or both.
    route("PUT", "/api/profile") {
        val changes = mutableListOf<Pair<String, Any?>>()
        if ("notify_entry_request_arrival" in json) {
            val v = json.int("notify_entry_request_arrival")
            if (v != 0 && v != 1) throw ApiError(422, "notify_entry_request_arrival: 0 или 1")
            changes += "notify_entry_request_arrival" to v
        }
        if ("last_name" in json || "first_name" in json) {
            val last = json.str("last_name").clean() ?: throw ApiError(422, "Укажите фамилию")
            val first = json.str("first_name").clean() ?: throw ApiError(422, "Укажите имя")
            changes += listOf("last_name" to last, "first_name" to first, "middle_name" to json.str("middle_name").clean(), "phone" to json.str("phone").clean())
        }
        if (changes.isEmpty()) throw ApiError(422, "Нет данных для сохранения")
        store.update("users", user.id) { it.with(*changes.toTypedArray()) }
        ok(message = "Профиль сохранён")
    }

    // POST with action=change_password (the action key may be missing when defaults are not encoded).
    route("POST", "/api/profile") {
        val action = json.str("action") ?: if ("current_password" in json) "change_password" else null
        if (action != "change_password") throw ApiError(400, "Неизвестное действие: ${action ?: "не указано"}")
        val u = user
        if (json.str("current_password") != u.str("password")) throw ApiError(422, "Текущий пароль указан неверно")
        val new = json.str("new_password").orEmpty()
        if (new.length < 6) throw ApiError(422, "Новый пароль должен быть не короче 6 символов")
        val confirm = json.str("confirm_password") ?: json.str("new_password_confirmation")
        if (confirm != null && confirm != new) throw ApiError(422, "Пароли не совпадают")
        if (new == u.str("password")) throw ApiError(422, "Новый пароль совпадает с текущим")
        store.update("users", u.id) { it.with("password" to new) }
        ok(message = "Пароль изменён")
    }

    route("POST", "/api/devices/register") {
        val token = json.str("device_token")?.trim().orEmpty()
        if (token.isEmpty()) throw ApiError(422, "Не указан токен устройства")
        store.remove("devices") { it.str("device_token") == token }
        store.insert(
            "devices",
            obj(
                "device_token" to token, "platform" to (json.str("platform") ?: "android"), "environment" to json.str("environment"),
                "user_id" to user.id, "tenant_id" to (json.int("tenant_id") ?: session?.int("tenant_id")), "registered_at" to now(),
            ),
        )
        ok()
    }

    route("DELETE", "/api/devices/unregister") {
        val token = json.str("device_token")?.trim().orEmpty()
        if (token.isEmpty()) throw ApiError(422, "Не указан токен устройства")
        store.remove("devices") { it.str("device_token") == token && it.int("user_id") == user.id }
        ok()
    }
}
