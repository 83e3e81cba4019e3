/*
 * Keeps the staff pass-request lists in state flows that the UI can observe, filled through
 * ApiClient, and also cancels requests and downloads a request's PDF act. loadActive and loadAll
 * each fill their own flow. Both read generation before the network call and keep the result only
 * if reset() has not run since. reset() runs on every tenant change after the first value the
 * tenant flow emits. Load failures go into errorMessage as the exception message, while
 * cancelRequest and downloadActPdf throw to their caller.
 */
package pw.otk.lk2.data.staff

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
import kotlinx.serialization.serializer
import okhttp3.OkHttpClient
import okhttp3.Request
import pw.otk.lk2.data.api.ApiClient
import pw.otk.lk2.data.api.ApiConfig
import pw.otk.lk2.data.api.ApiException
import pw.otk.lk2.data.api.EmptyData
import pw.otk.lk2.data.auth.AuthRepository

@Singleton
class PassRequestRepository @Inject constructor(
    private val client: ApiClient,
    private val httpClient: OkHttpClient,
    @ApplicationContext private val context: Context,
    auth: AuthRepository,
) {
    /**
     * Lives as long as the singleton; the tenant collector started in init is the only work
     * launched here.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val _activeItems = MutableStateFlow<List<PassRequestItem>>(emptyList())
    val activeItems: StateFlow<List<PassRequestItem>> = _activeItems.asStateFlow()

    private val _allItems = MutableStateFlow<List<PassRequestItem>>(emptyList())
    val allItems: StateFlow<List<PassRequestItem>> = _allItems.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /** Bumped by reset(), so a load that began before a tenant switch drops its result. */
    @Volatile private var generation = 0

    init {
        // Clear cached data whenever the tenant changes (skipping the initial value)
        scope.launch {
            // drop(1) skips the value the flow holds at subscription, so only later tenant
            // switches clear the caches.
            auth.currentTenantId
                .drop(1)
                .collect { reset() }
        }
    }

    fun reset() {
        // Increments first so any load already in flight sees a mismatch and discards its list.
        generation++
        _activeItems.value = emptyList()
        _allItems.value = emptyList()
        _errorMessage.value = null
    }

    fun clearError() { _errorMessage.value = null }

    suspend fun loadActive() {
        _isLoading.value = true
        // Captured before suspending; if reset() runs during the request, gen no longer equals
        // generation and the fetched list is dropped.
        val gen = generation
        try {
            val items = client.requestTyped(
                "/api/pass-requests?exclude_completed=1",
                "GET",
                null,
                serializer<List<PassRequestItem>>(),
            )
            if (gen == generation) _activeItems.value = items
        } catch (e: Exception) {
            // The message may be null, which leaves errorMessage null.
            _errorMessage.value = e.message
        } finally {
            _isLoading.value = false
        }
    }

    /**
     * Unlike loadActive, this never sets isLoading, so the loading indicator reflects only the
     * active list.
     */
    suspend fun loadAll() {
        val gen = generation
        try {
            val items = client.requestTyped(
                "/api/pass-requests",
                "GET",
                null,
                serializer<List<PassRequestItem>>(),
            )
            if (gen == generation) _allItems.value = items
        } catch (e: Exception) {
            _errorMessage.value = e.message
        }
    }

    suspend fun cancelRequest(id: Int) {
        client.requestTyped("/api/pass-requests/$id", "DELETE", null, EmptyData.serializer())
    }

    suspend fun downloadActPdf(requestId: Int): Uri = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(ApiConfig.url("/api/pass-requests/$requestId/pdf?download=1"))
            .get()
            .header("Accept", "application/pdf")
            .build()
        // Only IOException is wrapped as Transport; other exceptions propagate unchanged.
        val response = try {
            httpClient.newCall(request).execute()
        } catch (e: IOException) {
            throw ApiException.Transport(e)
        }
        response.use { resp ->
            if (resp.code !in 200..299) throw ApiException.Http(resp.code, null)
            val bytes = resp.body?.bytes() ?: throw ApiException.InvalidResponse
            val dir = File(context.cacheDir, "pass_acts").apply { mkdirs() }
            // The name depends only on requestId, so downloading the same act again overwrites the
            // earlier file.
            val file = File(dir, "акт_заявка_$requestId.pdf")
            file.writeBytes(bytes)
            // getUriForFile throws IllegalArgumentException unless the provider's path
            // configuration covers this cache subdirectory.
            FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        }
    }
}
