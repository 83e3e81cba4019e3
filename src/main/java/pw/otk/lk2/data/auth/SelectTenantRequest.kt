/*
 * Serializable request carrying one required integer tenant_id, whose snake_case property name
 * serves as its serialized key.
 */
package pw.otk.lk2.data.auth

import kotlinx.serialization.Serializable

@Serializable
data class SelectTenantRequest(val tenant_id: Int)
