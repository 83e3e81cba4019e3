/*
 * Holds one document's id, title and optional HTML body for kotlinx.serialization.
 */
package pw.otk.lk2.data.docs

import kotlinx.serialization.Serializable

/**
 * Only id is required; a missing title decodes as empty.
 */
@Serializable
data class DocumentDetail(
    val id: Int,
    val title: String = "",
    val content_html: String? = null,
)
