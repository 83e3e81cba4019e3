// Stand-in for the pw.otk.lk2 app's backend: a small local test double, NOT the real server.
// Car entrances, entry purposes, one-off entry requests and the permanent vehicle list.
package backend

import kotlinx.serialization.json.JsonObject

private val ACTIVE_ENTRY = setOf("pending", "approved")

private fun Ctx.entrance(tid: Int, entranceId: Int?, activeOnly: Boolean = true): JsonObject? =
    store.all("tenant_entrances").firstOrNull { it.int("tenant_id") == tid && it.int("entrance_id") == entranceId && (!activeOnly || it.int("is_active") != 0) }
        ?.let { store.get("entrances", entranceId) }

/** A tenant with auto-approval gets its entry requests approved at once. */
private fun entryStatus(t: JsonObject) = if (t.obj("features")?.bool("entry_requests_auto_approve") == true) "approved" else "pending"

private fun Ctx.purposes(tid: Int) = store.all("purposes").filter { it.int("tenant_id") == null || it.int("tenant_id") == tid }

private fun Ctx.entryOut(r: JsonObject) = r.with(
    "request_number" to (r.str("request_number") ?: "ЗВ-%05d".format(r.id)),
    "entrance_name" to store.get("entrances", r.int("entrance_id"))?.str("name"),
    "purpose_label" to store.all("purposes").firstOrNull { it.str("code") == r.str("purpose") }?.str("label"),
).only(Shape.ENTRY)

/** Fields of CreateEntryRequestBody, checked against the tenant's entrances and purposes. */
private fun Ctx.entryFields(tid: Int): Array<Pair<String, Any?>> {
    val entranceId = json.int("entrance_id") ?: throw ApiError(422, "Выберите въезд")
    entrance(tid, entranceId) ?: throw ApiError(422, "Въезд недоступен для арендатора")
    val purpose = json.str("purpose")?.trim().orEmpty()
    if (purposes(tid).none { it.str("code") == purpose }) throw ApiError(422, "Выберите цель визита")
    return arrayOf(
        "entrance_id" to entranceId, "purpose" to purpose, "brand" to json.str("brand").clean(),
        "license_plate" to plateOf(json.str("license_plate")), "visit_date" to dateOf(json.str("visit_date"), "Дата визита").toString(),
        "notes" to json.str("notes").clean(),
    )
}

private fun Ctx.entryTenant(): JsonObject = tenant().also { feature(it, "entry_requests", "Заявки на въезд") }

private fun Ctx.vehicleOut(v: JsonObject) = v.with(
    "entrances" to v.intList("entrance_ids").orEmpty().mapNotNull { store.get("entrances", it) }
        .map { obj("id" to it.id, "name" to it.str("name"), "property_name" to it.str("property_name")) },
).only(Shape.VEHICLE)

/** Fields of VehicleFormBody; the entrance ids come as VehicleFormBody.entrance_ids. */
private fun Ctx.vehicleFields(tid: Int, selfId: Int?): Array<Pair<String, Any?>> {
    val plate = plateOf(json.str("license_plate"))
    if (store.all("vehicles").any { it.int("tenant_id") == tid && it.str("license_plate") == plate && it.id != selfId }) {
        throw ApiError(422, "Автомобиль $plate уже есть в списке")
    }
    val ids = json.intList("entrance_ids").orEmpty().distinct()
    ids.forEach { if (entrance(tid, it) == null) throw ApiError(422, "Въезд №$it недоступен для арендатора") }
    val active = json.int("is_active") ?: 1
    if (active != 0 && active != 1) throw ApiError(422, "is_active: 0 или 1")
    return arrayOf(
        "license_plate" to plate, "brand" to json.str("brand").clean(), "model" to json.str("model").clean(),
        "color" to json.str("color").clean(), "driver_name" to json.str("driver_name").clean(),
        "driver_phone" to json.str("driver_phone").clean(), "notes" to json.str("notes").clean(),
        "entrance_ids" to ids, "is_active" to active,
    )
}

private fun Ctx.vehicleTenant(manage: Boolean): JsonObject = tenant().also {
    feature(it, "vehicle_lists", "Постоянные автомобили")
    if (manage && it.obj("features")?.bool("vehicle_lists_self_manage") != true) {
        throw ApiError(403, "Список автомобилей ${it.str("name")} ведёт администрация бизнес-центра")
    }
}

fun Api.carRoutes() {
    route("GET", """/api/tenants/(\d+)/entrances""") {
        checkTenant(id())
        ok(store.all("tenant_entrances").filter { it.int("tenant_id") == id() }.mapNotNull { l ->
            store.get("entrances", l.int("entrance_id"))?.let { e ->
                obj(
                    "link_id" to l.id, "entrance_id" to e.id, "name" to e.str("name"), "description" to e.str("description"),
                    "is_active" to (l.int("is_active") ?: 1), "property_name" to e.str("property_name"),
                )
            }
        })
    }

    route("GET", "/api/entry-requests/purposes") {
        val tid = qInt("tenant_id") ?: tid()
        checkTenant(tid)
        ok(purposes(tid).map { obj("code" to it.str("code"), "label" to it.str("label")) })
    }

    // exclude_completed=1 → pending/approved; status=a,b; order (default asc by visit date);
    // limit/offset with X-Total-Count.
    route("GET", "/api/entry-requests") {
        val tid = entryTenant().id
        var list = store.all("entry_requests").filter { it.int("tenant_id") == tid }
        if (q("exclude_completed") == "1") list = list.filter { it.str("status") in ACTIVE_ENTRY }
        list = byStatus(list)
        ok(paged(list.ordered(desc(false), "visit_date", "created_at")).map { entryOut(it) })
    }

    route("GET", """/api/entry-requests/(\d+)""") {
        ok(entryOut(owned("entry_requests", id(), entryTenant().id, "Заявка не найдена")))
    }

    route("POST", "/api/entry-requests") {
        val t = entryTenant()
        val r = store.insert(
            "entry_requests",
            obj(
                "tenant_id" to t.id, *entryFields(t.id),
                "visit_time_from" to null, "visit_time_to" to null, "status" to entryStatus(t),
                "created_at" to now(), "created_by" to user.id,
            ),
        )
        ok(obj("id" to r.id), 201)
    }

    route("PUT", """/api/entry-requests/(\d+)""") {
        val t = entryTenant()
        val r = owned("entry_requests", id(), t.id, "Заявка не найдена")
        if (r.str("status") !in ACTIVE_ENTRY || r.str("visit_time_from") != null) throw ApiError(409, "Заявку уже нельзя изменить")
        store.update("entry_requests", r.id) {
            it.with(*entryFields(t.id), "status" to entryStatus(t), "updated_at" to now())
        }
        ok(obj("id" to r.id))
    }

    // Cancelling ends the request: status "done" (shown as «Завершено») with cancelled_at.
    route("POST", """/api/entry-requests/(\d+)/cancel""") {
        val r = owned("entry_requests", id(), entryTenant().id, "Заявка не найдена")
        if (r.str("status") !in ACTIVE_ENTRY || r.str("visit_time_from") != null) throw ApiError(409, "Заявку уже нельзя отменить")
        store.update("entry_requests", r.id) { it.with("status" to "done", "cancelled_at" to now()) }
        ok(message = "Заявка отменена")
    }

    route("DELETE", """/api/entry-requests/(\d+)""") {
        val r = owned("entry_requests", id(), entryTenant().id, "Заявка не найдена")
        if (r.str("visit_time_from") != null && r.str("visit_time_to") == null) {
            throw ApiError(409, "Автомобиль уже на территории — заявку нельзя удалить")
        }
        store.remove("entry_requests") { it.id == r.id }
        ok(message = "Заявка удалена")
    }

    route("GET", "/api/vehicles") {
        val tid = vehicleTenant(false).id
        ok(store.all("vehicles").filter { it.int("tenant_id") == tid }.ordered(false, "license_plate").map { vehicleOut(it) })
    }

    route("POST", "/api/vehicles") {
        val t = vehicleTenant(true)
        val v = store.insert("vehicles", obj("tenant_id" to t.id, *vehicleFields(t.id, null), "entry_blocked" to 0, "auto_open" to 0, "list_name" to t.str("vehicle_list_name"), "created_at" to now()))
        ok(status = 201, message = "Автомобиль ${v.str("license_plate")} добавлен (id ${v.id})")
    }

    route("PUT", """/api/vehicles/(\d+)""") {
        val t = vehicleTenant(true)
        val v = owned("vehicles", id(), t.id, "Автомобиль не найден")
        store.update("vehicles", v.id) { it.with(*vehicleFields(t.id, v.id), "updated_at" to now()) }
        ok(message = "Изменения сохранены")
    }

    route("DELETE", """/api/vehicles/(\d+)""") {
        val v = owned("vehicles", id(), vehicleTenant(true).id, "Автомобиль не найден")
        store.remove("vehicles") { it.id == v.id }
        ok(message = "Автомобиль удалён из списка")
    }
}
