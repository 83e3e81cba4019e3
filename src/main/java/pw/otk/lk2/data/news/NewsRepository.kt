package pw.otk.lk2.data.news

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import pw.otk.lk2.data.api.ApiClient
import pw.otk.lk2.data.auth.AuthRepository

@Singleton
class NewsRepository @Inject constructor(
    private val client: ApiClient,
    auth: AuthRepository,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val _items = MutableStateFlow<List<NewsItem>>(emptyList())
    val items: StateFlow<List<NewsItem>> = _items.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    init {
        // Clears cached news whenever the active tenant changes (skipping the initial value).
        scope.launch {
            auth.currentTenantId
                .drop(1)
                .collect { _items.value = emptyList() }
        }
    }

    suspend fun load() {
        if (_isLoading.value) return
        _isLoading.value = true
        try {
            _items.value = client.requestTyped("/api/news", "GET", null, ListSerializer(NewsItem.serializer()))
        } catch (_: Exception) {
            // The previous list is kept when a reload fails.
        } finally {
            _isLoading.value = false
        }
    }
}
