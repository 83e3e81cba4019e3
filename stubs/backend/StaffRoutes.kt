// Stand-in for the pw.otk.lk2 app's backend: a small local test double, NOT the real server.
// Tenant employees (SKUD), their passes and photos, pass requests with the act PDF, key recipients.
package backend

import kotlinx.serialization.json.JsonObject

private fun Ctx.employeeOut(e: JsonObject) =
    e.with("passes_count" to store.all("passes").count { it.int("employee_id") == e.id }).only(Shape.EMPLOYEE)

private fun Ctx.employee(id: Int?, tid: Int) = owned("employees", id, tid, "Сотрудник не найден")

/** The pass of the path's second id, when it is [e]'s. */
private fun Ctx.pass(e: JsonObject) = store.get("passes", id(1))?.takeIf { it.int("employee_id") == e.id } ?: throw ApiError(404, "Пропуск не найден")

private fun Ctx.setPassesBlocked(employeeIds: Collection<Int>, blocked: Boolean) {
    store.all("passes").filter { it.int("employee_id") in employeeIds }
        .forEach { p -> store.update("passes", p.id) { it.with("is_blocked" to if (blocked) 1 else 0) } }
}

/** Dismissal also blocks the employee's passes; restoring leaves them blocked. */
private fun Ctx.setDismissed(e: JsonObject, dismissed: Boolean) {
    store.update("employees", e.id) { it.with("is_dismissed" to if (dismissed) 1 else 0) }
    if (dismissed) setPassesBlocked(listOf(e.id), true)
}

private fun Ctx.names(): Triple<String, String, String?> = Triple(
    json.str("last_name").clean() ?: throw ApiError(422, "Укажите фамилию"),
    json.str("first_name").clean() ?: throw ApiError(422, "Укажите имя"),
    json.str("middle_name").clean(),
)

private fun Ctx.passRequestOut(r: JsonObject) = r.with(
    "tenant_name" to tenantName(r.int("tenant_id")), "created_by_name" to displayName(store.get("users", r.int("created_by"))),
    "employees" to r.arr("employees").orEmpty().map { (it as JsonObject).only(listOf("fio", "person_id")) },
).only(Shape.PASS_REQUEST)

private fun Ctx.keyTenantOut(t: JsonObject) = obj(
    "tenant_id" to t.id, "tenant_name" to t.str("name"), "is_active" to (t.int("is_active") ?: 1),
    "units" to store.all("units").filter { it.int("tenant_id") == t.id && it.int("is_active") != 0 }.map { u ->
        obj(
            "property_unit_id" to u.id, "property_unit_name" to u.str("name"), "property_unit_address" to u.str("address"),
            "recipients" to store.all("key_recipients").filter { it.int("property_unit_id") == u.id }.mapNotNull { r ->
                store.get("employees", r.int("person_id"))?.let { e ->
                    obj("recipient_id" to r.id, "person_id" to e.id, "fio" to fio(e), "is_dismissed" to (e.int("is_dismissed") ?: 0), "added_at" to r.str("added_at"))
                }
            }.sortedBy { it.str("fio") },
        )
    },
)

private fun Ctx.keyLog(action: String, t: JsonObject, unit: JsonObject, person: JsonObject?, personId: Int?) {
    store.insert(
        "key_log",
        obj(
            "tenant_id" to t.id, "action" to action, "created_at" to now(), "user_id" to user.id,
            "user_full_name" to displayName(user), "email" to user.str("email"), "ip_address" to ip,
            "payload" to obj(
                "tenant_id" to t.id, "tenant_name" to t.str("name"), "property_unit_id" to unit.id,
                "property_unit_name" to unit.str("name"), "property_unit_address" to unit.str("address"),
                "person_id" to personId, "person_fio" to person?.let { fio(it) }, "person_tab_number" to person?.str("tab_number"),
            ),
        ),
    )
}

fun Api.staffRoutes() {
    // Plain list, or ?action=transfer-targets (active employees of all the user's tenants).
    route("GET", "/api/tenant-skud-employees") {
        when (q("action")) {
            null -> {
                val tid = tid()
                ok(store.all("employees").filter { it.int("tenant_id") == tid }.ordered(false, "last_name", "first_name").map { employeeOut(it) })
            }
            "transfer-targets" -> {
                tenant()
                val ids = tenantIds()
                ok(store.all("employees").filter { it.int("tenant_id") in ids && it.int("is_dismissed") != 1 }.ordered(false, "last_name", "first_name").map {
                    obj(
                        "id" to it.id, "last_name" to it.str("last_name"), "first_name" to it.str("first_name"),
                        "middle_name" to it.str("middle_name"), "tenant_name" to tenantName(it.int("tenant_id")),
                    )
                })
            }
            else -> throw ApiError(400, "Неизвестное действие: ${q("action")}")
        }
    }

    // Create, or ?action=bulk {action: dismiss|restore|block_passes|unblock_passes, ids}.
    route("POST", "/api/tenant-skud-employees") {
        val t = tenant()
        when (q("action")) {
            null -> {
                val (last, first, middle) = names()
                val e = store.insert(
                    "employees",
                    obj(
                        "tenant_id" to t.id, "skud_id" to null, "last_name" to last, "first_name" to first, "middle_name" to middle,
                        "is_dismissed" to 0, "new_added" to 1, "has_photo" to 0, "photo_path" to null, "photo_thumb_path" to null,
                        "server_id" to t.int("server_id"), "company_skud_id" to t.int("company_skud_id"), "department_skud_id" to null,
                        "tab_number" to null, "company_name" to t.str("name"), "department_name" to null, "status" to 0,
                        "synced_at" to null, "created_at" to now(),
                    ),
                )
                ok(obj("id" to e.id), 201)
            }
            "bulk" -> {
                val ids = json.intList("ids")?.distinct()
                if (ids.isNullOrEmpty()) throw ApiError(422, "Не выбраны сотрудники")
                val emps = ids.map { employee(it, t.id) }
                when (val a = json.str("action")) {
                    "dismiss", "restore" -> emps.forEach { setDismissed(it, a == "dismiss") }
                    "block_passes", "unblock_passes" -> setPassesBlocked(ids, a == "block_passes")
                    else -> throw ApiError(422, "Неизвестное групповое действие: ${a ?: "не указано"}")
                }
                ok(message = "Обработано сотрудников: ${emps.size}")
            }
            else -> throw ApiError(400, "Неизвестное действие: ${q("action")}")
        }
    }

    // Either {is_dismissed: 0|1} or the name fields (only for a new employee, new_added = 1).
    route("PUT", """/api/tenant-skud-employees/(\d+)""") {
        val e = employee(id(), tid())
        if ("is_dismissed" in json) {
            val v = json.int("is_dismissed")
            if (v != 0 && v != 1) throw ApiError(422, "is_dismissed: 0 или 1")
            setDismissed(e, v == 1)
            return@route ok(message = if (v == 1) "Сотрудник уволен" else "Сотрудник восстановлен")
        }
        val (last, first, middle) = names()
        if (e.int("new_added") != 1) throw ApiError(403, "ФИО можно изменить только у нового сотрудника, ещё не переданного в СКУД")
        store.update("employees", e.id) { it.with("last_name" to last, "first_name" to first, "middle_name" to middle) }
        ok(message = "Изменения сохранены")
    }

    route("GET", """/api/tenant-skud-employees/(\d+)/passes""") {
        val e = employee(id(), tid())
        ok(store.all("passes").filter { it.int("employee_id") == e.id }.ordered(false, "start_date").map { it.only(Shape.PASS) })
    }

    route("PUT", """/api/tenant-skud-employees/(\d+)/passes/(\d+)""") {
        val e = employee(id(0), tid())
        val p = pass(e)
        val v = json.int("is_blocked")
        if (v != 0 && v != 1) throw ApiError(422, "is_blocked: 0 или 1")
        store.update("passes", p.id) { it.with("is_blocked" to v) }
        ok(message = if (v == 1) "Пропуск заблокирован" else "Пропуск разблокирован")
    }

    // ?action=transfer {target_person_id}: the pass moves to an active employee of any of the user's tenants.
    route("POST", """/api/tenant-skud-employees/(\d+)/passes/(\d+)""") {
        if (q("action") != "transfer") throw ApiError(400, "Неизвестное действие: ${q("action") ?: "не указано"}")
        val e = employee(id(0), tid())
        val p = pass(e)
        val target = store.get("employees", json.int("target_person_id") ?: throw ApiError(422, "Выберите сотрудника"))
            ?.takeIf { it.int("tenant_id") in tenantIds() } ?: throw ApiError(404, "Сотрудник для переноса не найден")
        if (target.id == e.id) throw ApiError(422, "Пропуск уже у этого сотрудника")
        if (target.int("is_dismissed") == 1) throw ApiError(422, "Нельзя перенести пропуск на уволенного сотрудника")
        store.update("passes", p.id) { it.with("employee_id" to target.id) }
        ok(message = "Пропуск перенесён: ${fio(target)}")
    }

    // multipart/form-data, part "photo" (JPEG or PNG); served back under /photos/employees/{id}/...
    route("POST", """/api/tenant-skud-employees/(\d+)/photo""") {
        val e = employee(id(), tid())
        val part = parseMultipart(headers.getFirst("Content-Type"), body).firstOrNull { it.name == "photo" }
            ?: throw ApiError(422, "Не передан файл фотографии (поле photo)")
        val mime = sniffImage(part.bytes) ?: throw ApiError(422, "Файл не похож на изображение JPEG или PNG")
        val v = store.nextId("photo_versions")
        val ext = if (mime == "image/png") "png" else "jpg"
        val photo = "/photos/employees/${e.id}/photo-$v.$ext"
        val thumb = "/photos/employees/${e.id}/thumb-$v.$ext"
        listOfNotNull(e.str("photo_path"), e.str("photo_thumb_path")).forEach { store.files.remove(it) }
        store.files[photo] = mime to part.bytes
        store.files[thumb] = mime to part.bytes
        store.update("employees", e.id) { it.with("has_photo" to 1, "photo_path" to photo, "photo_thumb_path" to thumb) }
        ok(obj("photo_path" to photo, "photo_thumb_path" to thumb))
    }

    // ── pass requests ──────────────────────────────────────────────────────

    route("GET", "/api/pass-requests") {
        val tid = tid()
        var list = store.all("pass_requests").filter { it.int("tenant_id") == tid }
        if (q("exclude_completed") == "1") list = list.filter { it.str("status") == "submitted" }
        ok(list.ordered(desc(true), "created_at").map { passRequestOut(it) })
    }

    route("POST", "/api/pass-requests") {
        val t = checkTenant(json.int("tenant_id") ?: tid())
        val due = dateOf(json.str("due_date"), "Срок")
        val entries = json.arr("employees")?.map { it as? JsonObject ?: throw ApiError(422, "Некорректный список сотрудников") }
        if (entries.isNullOrEmpty()) throw ApiError(422, "Выберите сотрудников")
        val employees = entries.map { en ->
            val e = store.get("employees", en.int("person_id"))?.takeIf { it.int("tenant_id") == t.id && it.int("is_dismissed") != 1 }
                ?: throw ApiError(422, "Сотрудник «${en.str("fio") ?: en.int("person_id")}» не найден или уволен")
            obj(
                "fio" to (en.str("fio").clean() ?: fio(e)), "person_id" to e.id, "server_id" to en.int("server_id"),
                "company_skud_id" to en.int("company_skud_id"), "department_skud_id" to en.int("department_skud_id"),
            )
        }
        val r = store.insert(
            "pass_requests",
            obj(
                "tenant_id" to t.id, "employees" to employees, "status" to "submitted", "due_date" to due.toString(),
                "comment" to json.str("comment").clean(), "created_at" to now(), "created_by" to user.id,
            ),
        )
        ok(status = 201, message = "Заявка №${r.id} отправлена")
    }

    // The app cancels a pass request with DELETE: only a submitted one, and it is removed.
    route("DELETE", """/api/pass-requests/(\d+)""") {
        val r = owned("pass_requests", id(), tid(), "Заявка не найдена")
        if (r.str("status") != "submitted") throw ApiError(409, "Заявка уже выполнена — отменить её нельзя")
        store.remove("pass_requests") { it.id == r.id }
        ok(message = "Заявка отменена")
    }

    route("GET", """/api/pass-requests/(\d+)/pdf""") {
        val r = passRequestOut(owned("pass_requests", id(), tid(), "Заявка не найдена"))
        val status = when (r.str("status")) { "submitted" -> "В работе"; "done" -> "Выполнено"; else -> r.str("status") }
        val lines = listOf(
            "Арендатор: ${r.str("tenant_name")}",
            "Дата создания: ${r.str("created_at")}",
            "Срок: ${r.str("due_date")}",
            "Статус: $status",
            "Комментарий: ${r.str("comment") ?: "—"}",
            "Сотрудники:",
        ) + r.arr("employees").orEmpty().mapIndexed { i, e -> "  ${i + 1}. ${(e as JsonObject).str("fio")} (id ${e.int("person_id")})" } +
            listOf("Заявку подал(а): ${r.str("created_by_name")}")
        val pdf = Pdf.build("Акт: заявка на оформление пропусков № ${r.id}", lines)
        val disposition = if (q("download") == "1") "attachment" else "inline"
        Resp(200, pdf, "application/pdf", listOf("Content-Disposition" to "$disposition; filename=\"act_${r.id}.pdf\""))
    }

    // ── key recipients ─────────────────────────────────────────────────────

    route("GET", "/api/key-recipients") {
        val ids = qInt("tenant_id")?.let { checkTenant(it); listOf(it) }
            ?: tenantIds().also { if (user.str("role") != "tenant") throw ApiError(403, "Раздел доступен только арендаторам") }
        ok(ids.mapNotNull { store.get("tenants", it) }.map { keyTenantOut(it) })
    }

    route("POST", "/api/key-recipients") {
        val t = checkTenant(json.int("tenant_id") ?: throw ApiError(422, "Не указан арендатор"))
        val unit = owned("units", json.int("property_unit_id"), t.id, "Помещение не найдено")
        val person = employee(json.int("person_id") ?: throw ApiError(422, "Выберите сотрудника"), t.id)
        if (person.int("is_dismissed") == 1) throw ApiError(422, "Уволенного сотрудника нельзя добавить")
        if (store.all("key_recipients").any { it.int("property_unit_id") == unit.id && it.int("person_id") == person.id }) {
            throw ApiError(422, "${fio(person)} уже есть в списке получателей ключей")
        }
        val r = store.insert(
            "key_recipients",
            obj("tenant_id" to t.id, "property_unit_id" to unit.id, "person_id" to person.id, "added_at" to now(), "added_by" to user.id),
        )
        keyLog("create", t, unit, person, person.id)
        ok(obj("id" to r.id), 201)
    }

    route("DELETE", """/api/key-recipients/(\d+)""") {
        val r = store.get("key_recipients", id())?.takeIf { it.int("tenant_id") in tenantIds() }
            ?: throw ApiError(404, "Получатель ключей не найден")
        val t = checkTenant(r.int("tenant_id"))
        store.remove("key_recipients") { it.id == r.id }
        store.get("units", r.int("property_unit_id"))?.let { keyLog("delete", t, it, store.get("employees", r.int("person_id")), r.int("person_id")) }
        ok(message = "Получатель ключей удалён")
    }

    // Newest first; for ?tenant_id, else the session's tenant, else all the user's tenants.
    route("GET", "/api/key-recipients/log") {
        val ids = (qInt("tenant_id") ?: session?.int("tenant_id"))?.let { checkTenant(it); listOf(it) } ?: tenantIds()
        ok(store.all("key_log").filter { it.int("tenant_id") in ids }.ordered(true, "created_at").take(qInt("limit") ?: 100).map { it.only(Shape.KEY_LOG) })
    }
}
