/*
 * Keeps the current tenant's document list as observable state, fetches the list and
 * single-document HTML through ApiClient, and downloads attachments into the app cache, returning
 * a shareable content URI. A background collector on the tenant id calls reset on every change
 * after the first, so a previous tenant's list and error are dropped. load drives items, isLoading
 * and errorMessage together; downloadFile stands alone and runs on the IO dispatcher.
 */
package pw.otk.lk2.data.docs

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.serialization.builtins.ListSerializer
import okhttp3.OkHttpClient
import okhttp3.Request
import pw.otk.lk2.data.api.ApiClient
import pw.otk.lk2.data.api.ApiException
import pw.otk.lk2.data.auth.AuthRepository

@Singleton
class DocumentRepository @Inject constructor(
    private val client: ApiClient,
    private val httpClient: OkHttpClient,
    @ApplicationContext private val context: Context,
    auth: AuthRepository,
) {
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, which lives as long as this
     * singleton.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val _items = MutableStateFlow<List<DocumentItem>>(emptyList())
    val items: StateFlow<List<DocumentItem>> = _items.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    init {
        // Clears cached documents whenever the active tenant changes (skipping the initial value).
        scope.launch {
            auth.currentTenantId
                .drop(1)
                .collect { reset() }
        }
    }

    /**
     * Leaves isLoading as it is, so a load already running keeps its flag.
     */
    fun reset() {
        _items.value = emptyList()
        _errorMessage.value = null
    }

    fun clearError() {
        _errorMessage.value = null
    }

    suspend fun load() {
        // A call made while a load is running returns at once and does not wait for it.
        if (_isLoading.value) return
        _isLoading.value = true
        try {
            _items.value = client.requestTyped(
                "/api/documents",
                "GET",
                null,
                ListSerializer(DocumentItem.serializer()),
            )
        } catch (e: Exception) {
            // The previous items stay in place on failure, and the message is null for exceptions
            // that carry none.
            _errorMessage.value = e.message
        } finally {
            _isLoading.value = false
        }
    }

    suspend fun loadContent(id: Int): String {
        val detail = client.requestTyped("/api/documents/$id", "GET", null, DocumentDetail.serializer())
        // A document without HTML yields an empty string rather than null.
        return detail.content_html.orEmpty()
    }

    suspend fun downloadFile(item: DocumentItem): Pair<Uri, String> = withContext(Dispatchers.IO) {
        // A missing download URL fails before any network call is made.
        val url = item.getDownloadUrl() ?: throw ApiException.InvalidResponse
        val request = Request.Builder().url(url).get().build()
        val response = try {
            // execute blocks, hence the IO dispatcher; only IOException becomes Transport.
            httpClient.newCall(request).execute()
        } catch (e: IOException) {
            throw ApiException.Transport(e)
        }

        response.use { resp ->
            if (resp.code !in 200..299) throw ApiException.Http(resp.code, null)
            val body = resp.body ?: throw ApiException.InvalidResponse
            val bytes = body.bytes()

            val documentsDir = File(context.cacheDir, "documents").apply { mkdirs() }
            // An absent or empty file name falls back to the id, e.g. id 7 gives "document_7".
            val fileName = item.file_name?.takeIf { it.isNotEmpty() } ?: "document_${item.id}"
            val destination = File(documentsDir, fileName)
            // The trailing separator stops a sibling such as "documents2" from passing; a name
            // like "../x" resolves outside the folder and is rejected.
            val basePath = documentsDir.canonicalPath + File.separator
            if (!destination.canonicalPath.startsWith(basePath)) throw ApiException.InvalidResponse
            // An earlier download with the same name is overwritten.
            destination.writeBytes(bytes)

            val uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                destination,
            )
            // Item MIME type wins over the response header, then the generic binary type.
            val mimeType = item.file_mime ?: resp.header("Content-Type") ?: "application/octet-stream"
            uri to mimeType
        }
    }
}
