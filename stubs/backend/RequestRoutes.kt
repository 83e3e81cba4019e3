// Stand-in for the pw.otk.lk2 app's backend: a small local test double, NOT the real server.
// Visitor (guest) requests, work requests with the tenant's premises and contacts, documents, news.
package backend

import java.time.LocalDateTime
import kotlinx.serialization.json.JsonObject

private fun Ctx.visitorTenant() = tenant().also { feature(it, "visitor_requests", "Гости") }
private fun Ctx.workTenant() = tenant().also { feature(it, "work_requests", "Заявки на работы") }

private fun Ctx.buildingEntrance(tid: Int, id: Int?): JsonObject? =
    store.all("tenant_building_entrances").firstOrNull { it.int("tenant_id") == tid && it.int("building_entrance_id") == id && it.int("is_active") != 0 }
        ?.let { store.get("building_entrances", id) }

private fun Ctx.visitorOut(r: JsonObject): JsonObject {
    val b = store.get("building_entrances", r.int("building_entrance_id"))
    return r.with(
        "tenant_name" to tenantName(r.int("tenant_id")), "entrance_name" to b?.str("name"), "property_name" to b?.str("property_name"),
        "created_by_name" to displayName(store.get("users", r.int("created_by"))), "done_by_name" to displayName(store.get("users", r.int("done_by"))),
    ).only(Shape.VISITOR)
}

/** Fields of CreateVisitorRequestBody. */
private fun Ctx.visitorFields(tid: Int): Array<Pair<String, Any?>> {
    val be = json.int("building_entrance_id") ?: throw ApiError(422, "Выберите вход")
    buildingEntrance(tid, be) ?: throw ApiError(422, "Вход недоступен для арендатора")
    val name = json.str("visitor_name").clean()?.takeIf { it.length >= 2 } ?: throw ApiError(422, "Укажите ФИО посетителя")
    return arrayOf("building_entrance_id" to be, "visit_date" to dateOf(json.str("visit_date"), "Дата визита").toString(), "visitor_name" to name)
}

private fun Ctx.workOut(r: JsonObject) = r.with(
    "tenant_name" to tenantName(r.int("tenant_id")), "property_name" to store.get("units", r.int("property_unit_id"))?.str("property_name"),
).only(Shape.WORK)

private fun Ctx.visibleDocs(kind: String): List<JsonObject> {
    val tid = session?.int("tenant_id")
    return store.all(kind).filter { it.int("is_published") != 0 && (it.int("tenant_id") == null || it.int("tenant_id") == tid) }
}

fun Api.requestRoutes() {
    route("GET", """/api/tenants/(\d+)/building-entrances""") {
        checkTenant(id())
        ok(store.all("tenant_building_entrances").filter { it.int("tenant_id") == id() && it.int("is_active") != 0 }.mapNotNull { l ->
            store.get("building_entrances", l.int("building_entrance_id"))?.let { b ->
                obj("link_id" to l.id, "building_entrance_id" to b.id, "name" to b.str("name"), "is_active" to (l.int("is_active") ?: 1), "property_name" to b.str("property_name"))
            }
        })
    }

    // exclude_completed=1 → pending only; status; order (default desc by visit date); page/per_page
    // or limit/offset with X-Total-Count.
    route("GET", "/api/visitor-requests") {
        val tid = visitorTenant().id
        var list = store.all("visitor_requests").filter { it.int("tenant_id") == tid }
        if (q("exclude_completed") == "1") list = list.filter { it.str("status") == "pending" }
        list = byStatus(list)
        ok(paged(list.ordered(desc(true), "visit_date", "created_at")).map { visitorOut(it) })
    }

    route("POST", "/api/visitor-requests") {
        val tid = visitorTenant().id
        val r = store.insert(
            "visitor_requests",
            obj(
                "tenant_id" to tid, *visitorFields(tid), "status" to "pending", "done_at" to null, "done_by" to null,
                "created_by" to user.id, "created_at" to now(), "updated_at" to now(),
            ),
        )
        ok(status = 201, message = "Пропуск для ${r.str("visitor_name")} заказан (id ${r.id})")
    }

    route("PUT", """/api/visitor-requests/(\d+)""") {
        val tid = visitorTenant().id
        val r = owned("visitor_requests", id(), tid, "Заявка не найдена")
        if (r.str("status") != "pending") throw ApiError(409, "Посетитель уже прибыл — заявку нельзя изменить")
        store.update("visitor_requests", r.id) { it.with(*visitorFields(tid), "updated_at" to now()) }
        ok(message = "Изменения сохранены")
    }

    route("DELETE", """/api/visitor-requests/(\d+)""") {
        val r = owned("visitor_requests", id(), visitorTenant().id, "Заявка не найдена")
        if (r.str("status") != "pending") throw ApiError(409, "Посетитель уже прибыл — заявку нельзя удалить")
        store.remove("visitor_requests") { it.id == r.id }
        ok(message = "Заявка удалена")
    }

    route("GET", """/api/tenants/(\d+)/properties""") {
        checkTenant(id())
        ok(store.all("units").filter { it.int("tenant_id") == id() }.map {
            obj("property_unit_id" to it.id, "unit_name" to it.str("name"), "is_active" to (it.int("is_active") ?: 1))
        })
    }

    route("GET", """/api/tenants/(\d+)/contacts""") {
        checkTenant(id())
        ok(store.all("contacts").filter { it.int("tenant_id") == id() }.map {
            obj("id" to it.id, "name" to it.str("name"), "phone" to it.str("phone"), "email" to it.str("email"), "is_active" to (it.int("is_active") ?: 1))
        })
    }

    // exclude_completed=1 → all but "completed"; order (default desc by created_at); limit/offset
    // with X-Total-Count.
    route("GET", "/api/work-requests") {
        val tid = workTenant().id
        var list = store.all("work_requests").filter { it.int("tenant_id") == tid }
        if (q("exclude_completed") == "1") list = list.filter { it.str("status") != "completed" }
        list = byStatus(list)
        ok(paged(list.ordered(desc(true), "created_at")).map { workOut(it) })
    }

    route("POST", "/api/work-requests") {
        val tid = workTenant().id
        val description = json.str("description")?.trim()?.ifEmpty { null } ?: throw ApiError(422, "Опишите, что нужно сделать")
        val desired = runCatching { LocalDateTime.parse(json.str("desired_date")?.trim(), DATE_TIME) }.getOrNull()
            ?: throw ApiError(422, "Желаемая дата: ожидается ГГГГ-ММ-ДД ЧЧ:ММ:СС")
        val unit = json.int("property_unit_id")?.let { u ->
            owned("units", u, tid, "Помещение не найдено").also { if (it.int("is_active") == 0) throw ApiError(422, "Помещение не активно") }
        }
        val name = json.str("contact_name").clean() ?: throw ApiError(422, "Укажите контактное лицо")
        val phone = json.str("contact_phone").clean()
        val email = json.str("contact_email").clean()
        val r = store.insert(
            "work_requests",
            obj(
                "tenant_id" to tid, "property_unit_id" to unit?.id, "office" to (json.str("office").clean() ?: unit?.str("name")),
                "category_id" to null, "title" to null, "description" to description, "priority" to "normal", "status" to "submitted",
                "desired_date" to desired.format(DATE_TIME), "scheduled_date" to null, "completed_at" to null, "act_pdf_path" to null,
                "reject_reason" to null, "created_at" to now(), "contact_name" to name, "contact_phone" to phone,
                "contact_email" to email, "category_name" to null, "created_by" to user.id,
            ),
        )
        if (json.bool("save_contact") == true &&
            store.all("contacts").none { it.int("tenant_id") == tid && it.str("name") == name && it.str("phone") == phone }
        ) {
            store.insert("contacts", obj("tenant_id" to tid, "name" to name, "phone" to phone, "email" to email, "is_active" to 1))
        }
        ok(status = 201, message = "Заявка №${r.id} отправлена")
    }

    route("DELETE", """/api/work-requests/(\d+)""") {
        val r = owned("work_requests", id(), workTenant().id, "Заявка не найдена")
        if (r.str("status") != "submitted") throw ApiError(409, "Заявку, которая уже в работе, удалить нельзя")
        store.remove("work_requests") { it.id == r.id }
        ok(message = "Заявка удалена")
    }

    // Documents: HTML ones carry content_html; file ones a file_url served by this server as well.
    route("GET", "/api/documents") {
        ok(visibleDocs("documents").map { it.with("has_content" to !it.str("content_html").isNullOrBlank()).only(Shape.DOCUMENT) })
    }

    route("GET", """/api/documents/(\d+)""") {
        val d = visibleDocs("documents").firstOrNull { it.id == id() } ?: throw ApiError(404, "Документ не найден")
        ok(obj("id" to d.id, "title" to d.str("title").orEmpty(), "content_html" to d.str("content_html")))
    }

    route("GET", "/api/news") { ok(visibleDocs("news").ordered(true, "published_at").map { it.only(Shape.NEWS) }) }

    route("GET", """/api/news/(\d+)""") {
        ok(visibleDocs("news").firstOrNull { it.id == id() }?.only(Shape.NEWS) ?: throw ApiError(404, "Новость не найдена"))
    }
}
