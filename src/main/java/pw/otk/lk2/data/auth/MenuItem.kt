package pw.otk.lk2.data.auth

import kotlinx.serialization.Serializable

/** A section of the app the tenant's menu enables, by id. */
@Serializable
data class MenuItem(val id: String)
