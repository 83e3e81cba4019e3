package pw.otk.lk2.data.docs

import kotlinx.serialization.Serializable
import pw.otk.lk2.data.api.ApiConfig

/**
 * Missing fields decode to these defaults; only id is required.
 */
@Serializable
data class DocumentItem(
    val id: Int,
    val title: String = "",
    val subtitle: String? = null,
    val type: String = "html",
    val file_name: String? = null,
    val file_mime: String? = null,
    val is_published: Int = 1,
    val file_url: String? = null,
    val has_content: Boolean = false,
) {
    /**
     * The comparison is case-sensitive, so "HTML" does not count.
     */
    val isHTML: Boolean get() = type == "html"

    /**
     * Returns the full download URL if this document has a non-empty file path, otherwise null.
     */
    fun getDownloadUrl(): String? {
        val path = file_url?.takeIf { it.isNotEmpty() } ?: return null
        // No separator is added, so file_url is joined to the host exactly as stored.
        return "${ApiConfig.DOCS_URL}$path"
    }
}
