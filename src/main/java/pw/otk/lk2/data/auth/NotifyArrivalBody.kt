package pw.otk.lk2.data.auth

import kotlinx.serialization.Serializable

/** Sent as 1 or 0, like [ProfileSettings.notify_entry_request_arrival]. */
@Serializable
data class NotifyArrivalBody(val notify_entry_request_arrival: Int)
