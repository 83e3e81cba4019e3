/*
 * Serializable set of optional feature flags, each of which is true, false or null when unset.
 */
package pw.otk.lk2.data.auth

import kotlinx.serialization.Serializable

/**
 * Every flag defaults to null, so input that omits a key still decodes instead of failing.
 */
@Serializable
data class Features(
    val vehicle_lists: Boolean? = null,
    val vehicle_lists_self_manage: Boolean? = null,
    val entry_requests: Boolean? = null,
    val entry_requests_auto_approve: Boolean? = null,
    val work_requests: Boolean? = null,
    val visitor_requests: Boolean? = null
)
