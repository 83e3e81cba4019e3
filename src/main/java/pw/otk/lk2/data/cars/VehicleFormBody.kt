package pw.otk.lk2.data.cars

import kotlinx.serialization.Serializable

/** Create / update body of a permanent vehicle; the keys mirror [Vehicle]. */
@Serializable
data class VehicleFormBody(
    val license_plate: String,
    val brand: String?,
    val model: String?,
    val color: String?,
    val driver_name: String?,
    val driver_phone: String?,
    val notes: String?,
    val entrance_ids: List<Int>,
    val is_active: Int,
)
