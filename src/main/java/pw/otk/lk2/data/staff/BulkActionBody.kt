package pw.otk.lk2.data.staff

import kotlinx.serialization.Serializable

@Serializable
data class BulkActionBody(val action: String, val ids: List<Int>)
