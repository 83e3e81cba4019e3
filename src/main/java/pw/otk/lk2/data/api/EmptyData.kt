/*
 * Serializable singleton with no fields, usable as a type argument needing no content.
 */
package pw.otk.lk2.data.api

import kotlinx.serialization.Serializable

@Serializable
data object EmptyData
