package pw.otk.lk2.data.auth

import kotlinx.serialization.Serializable

@Serializable
data class NotificationsCount(val unread_count: Int = 0)
