/*
 * Holds home screen state by republishing the auth, document and news repository flows and adding
 * its own download progress and error state. The UI calls loadDocsAndNews, refreshNotifications,
 * downloadDocument and logout. Each of these launches a coroutine in viewModelScope, so it returns
 * immediately, and the work is cancelled when the view model is cleared.
 */
package pw.otk.lk2.feature.home

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import pw.otk.lk2.data.auth.AuthRepository
import pw.otk.lk2.data.auth.MenuItem
import pw.otk.lk2.data.auth.Tenant
import pw.otk.lk2.data.docs.DocumentItem
import pw.otk.lk2.data.docs.DocumentRepository
import pw.otk.lk2.data.news.NewsItem
import pw.otk.lk2.data.news.NewsRepository

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val auth: AuthRepository,
    private val docsRepo: DocumentRepository,
    private val newsRepo: NewsRepository,
) : ViewModel() {

    val tenants: StateFlow<List<Tenant>> = auth.tenants
    val currentTenantId: StateFlow<Int?> = auth.currentTenantId
    val unreadNotificationsCount: StateFlow<Int> = auth.unreadNotificationsCount
    val menuItems: StateFlow<List<MenuItem>> = auth.menuItems
    val canManageVehicles    get() = auth.canManageVehicles
    fun hasMenuItem(id: String) = auth.hasMenuItem(id)

    val documents: StateFlow<List<DocumentItem>> = docsRepo.items
    val isLoadingDocuments: StateFlow<Boolean> = docsRepo.isLoading

    val news: StateFlow<List<NewsItem>> = newsRepo.items
    val isLoadingNews: StateFlow<Boolean> = newsRepo.isLoading

    /**
     * Holds the id of the document being downloaded, or null when no download is in progress.
     */
    private val _downloadingDocId = MutableStateFlow<Int?>(null)
    val downloadingDocId = _downloadingDocId.asStateFlow()

    private val _downloadError = MutableStateFlow<String?>(null)
    val downloadError = _downloadError.asStateFlow()

    fun clearDownloadError() { _downloadError.value = null }

    fun refreshNotifications() { viewModelScope.launch { auth.loadNotifications() } }

    /**
     * Two separate launches let documents and news load concurrently instead of one after the
     * other.
     */
    fun loadDocsAndNews() {
        viewModelScope.launch { docsRepo.load() }
        viewModelScope.launch { newsRepo.load() }
    }

    /**
     * On success, onSuccess receives the file Uri and MIME type. Any Exception is stored in
     * downloadError, with a fixed Russian fallback text when its message is null. The finally
     * block clears downloadingDocId on both paths, so a failed download does not leave the
     * progress marker set.
     */
    fun downloadDocument(item: DocumentItem, onSuccess: (Uri, String) -> Unit) {
        viewModelScope.launch {
            _downloadingDocId.value = item.id
            try {
                val (uri, mimeType) = docsRepo.downloadFile(item)
                onSuccess(uri, mimeType)
            } catch (e: Exception) {
                _downloadError.value = e.message ?: "Не удалось скачать файл"
            } finally {
                _downloadingDocId.value = null
            }
        }
    }

    fun logout() { viewModelScope.launch { auth.logout() } }
}
