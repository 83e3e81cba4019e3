/*
 * Renders the home dashboard for the signed-in user from state flows held by HomeViewModel,
 * reloading notifications, documents and news whenever the current tenant id changes. Menu item
 * ids from the view model decide which quick-action cards appear, and those cards are laid out two
 * per row. Local flags and selected items decide which bottom sheets and dialogs are drawn over
 * the scrolling content. Tapping a non-HTML document asks the view model to download it, and its
 * callback opens the result in another app through an ACTION_VIEW intent.
 */
package pw.otk.lk2.feature.home

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.outlined.Build
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material.icons.outlined.PersonAddAlt1
import androidx.compose.material.icons.outlined.VpnKey
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import pw.otk.lk2.data.auth.User
import pw.otk.lk2.data.docs.DocumentItem
import pw.otk.lk2.data.news.NewsItem
import pw.otk.lk2.feature.docs.DocumentDetailScreen
import pw.otk.lk2.feature.docs.components.DocumentRow
import pw.otk.lk2.feature.home.components.ProfileDropdown
import pw.otk.lk2.feature.home.components.QuickActionCard
import pw.otk.lk2.feature.home.components.SectionHeader
import pw.otk.lk2.feature.home.components.TenantBanner
import pw.otk.lk2.feature.home.sheets.NotificationsSheet
import pw.otk.lk2.feature.home.sheets.TenantSwitcherSheet
import pw.otk.lk2.feature.news.NewsDetailScreen
import pw.otk.lk2.feature.news.components.NewsCard
import pw.otk.lk2.feature.settings.SettingsScreen
import pw.otk.lk2.ui.theme.OTK
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The five action callbacks are passed in rather than handled here, so the caller decides what
 * each quick-action card opens.
 */
@Composable
fun HomeScreen(
    user: User,
    onCreateCarEntry: () -> Unit,
    onShowVisitorForm: () -> Unit,
    onShowWorksForm: () -> Unit,
    onShowStaffForm: () -> Unit,
    onOpenKeys: () -> Unit,
    viewModel: HomeViewModel = hiltViewModel()
) {
    // Each collectAsState subscribes to a view model flow, and any new emission recomposes the
    // screen.
    val tenants by viewModel.tenants.collectAsState()
    val currentTenantId by viewModel.currentTenantId.collectAsState()
    val unreadCount by viewModel.unreadNotificationsCount.collectAsState()
    val menuItems by viewModel.menuItems.collectAsState()
    val documents by viewModel.documents.collectAsState()
    val news by viewModel.news.collectAsState()
    val isLoadingDocs by viewModel.isLoadingDocuments.collectAsState()
    val isLoadingNews by viewModel.isLoadingNews.collectAsState()
    val downloadingId by viewModel.downloadingDocId.collectAsState()
    val downloadError by viewModel.downloadError.collectAsState()

    // The profile dropdown flag and both selections use plain remember, so they reset when the
    // activity is recreated. The sheet, logout and settings flags use rememberSaveable and survive
    // recreation.
    var showProfile by remember { mutableStateOf(false) }
    var showTenantSwitcher by rememberSaveable { mutableStateOf(false) }
    var showNotifications by rememberSaveable { mutableStateOf(false) }
    // The State object is kept as its own value so it can be handed to HomeScreenLogoutButton. The
    // showLogout delegate reads and writes the same state.
    val showLogoutState = rememberSaveable { mutableStateOf(false) }
    var showLogout by showLogoutState
    var showSettings by rememberSaveable { mutableStateOf(false) }
    var selectedDoc by remember { mutableStateOf<DocumentItem?>(null) }
    var selectedNews by remember { mutableStateOf<NewsItem?>(null) }

    val context = LocalContext.current

    // Keyed on currentTenantId, so this runs on first composition and again on each tenant change,
    // cancelling the previous run. Notifications are refreshed before documents and news are
    // loaded.
    LaunchedEffect(currentTenantId) {
        viewModel.refreshNotifications()
        viewModel.loadDocsAndNews()
    }

    // Falls back to the first tenant when no id matches, including a null id. With an empty list
    // the result is null and the banner is hidden.
    val tenant = tenants.firstOrNull { it.tenant_id == currentTenantId } ?: tenants.firstOrNull()
    // Rebuilt only when menuItems changes; the set makes the five contains checks below
    // constant-time.
    val menuIds = remember(menuItems) { menuItems.map { it.id }.toHashSet() }
    val hasCarEntry = menuIds.contains("entry-requests")
    val hasVisitor = menuIds.contains("visitor-requests")
    val hasWorks = menuIds.contains("work-requests")
    val hasStaff = menuIds.contains("employees")
    val hasKeys = menuIds.contains("keys")
    // Counts enabled actions. For example, with only "entry-requests" and "keys" present the total
    // is 2, and the header shows "2 актив.".
    val totalActions = listOf(hasCarEntry, hasVisitor, hasWorks, hasStaff, hasKeys).count { it }

    Box(modifier = Modifier.fillMaxSize().background(OTK.bg)) {
        // Only this column scrolls. The sheets and dialogs are siblings in the outer Box, so they
        // overlay the content instead of scrolling with it.
        Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(top = 16.dp, bottom = 16.dp)) {
            // Header
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 18.dp), verticalAlignment = Alignment.Top) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(formatTodayRu(), color = OTK.muted, fontSize = 13.sp)
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "Добрый день, ${user.first_name ?: user.email}",
                        color = OTK.ink, fontSize = 24.sp, fontWeight = FontWeight.Bold,
                        letterSpacing = (-0.7).sp
                    )
                }
                // Bell
                Box(
                    modifier = Modifier.size(40.dp).clip(RoundedCornerShape(12.dp)).background(OTK.surface)
                        .border(1.dp, OTK.line, RoundedCornerShape(12.dp)).clickable { showNotifications = true },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Outlined.Notifications, contentDescription = null, modifier = Modifier.size(18.dp), tint = OTK.ink)
                    // Only a dot is drawn; the unread count itself is not shown.
                    if (unreadCount > 0) {
                        Box(modifier = Modifier.align(Alignment.TopEnd).padding(top = 6.dp, end = 6.dp).size(8.dp).clip(CircleShape).background(OTK.accent).border(1.5.dp, OTK.surface, CircleShape))
                    }
                }
                Spacer(Modifier.size(8.dp))
                // Avatar + dropdown
                Box(modifier = Modifier.size(40.dp).clip(RoundedCornerShape(12.dp)).background(OTK.ink).clickable { showProfile = true }, contentAlignment = Alignment.Center) {
                    Text(user.initials, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.3.sp)
                    // Declared inside the avatar Box so it anchors there. Each callback closes the
                    // dropdown before opening settings or the logout dialog.
                    ProfileDropdown(user, showProfile, { showProfile = false }, { showProfile = false; showSettings = true }, { showProfile = false; showLogout = true })
                }
            }

            // Tenant banner
            if (tenant != null) {
                // The second argument is true only when there are at least two tenants.
                TenantBanner(tenant, tenants.size > 1, { showTenantSwitcher = true }, modifier = Modifier.padding(horizontal = 20.dp).padding(bottom = 18.dp))
            }

            // Quick actions
            if (totalActions > 0) {
                SectionHeader("Быстрые действия", modifier = Modifier.padding(horizontal = 20.dp).padding(bottom = 10.dp), trailing = "$totalActions актив.")
                // The order of the add calls sets the grid order. Only the car-entry card passes
                // true for accent, positionally; the others keep the default.
                val actions = buildList {
                    if (hasCarEntry) add(QuickActionData(Icons.Filled.DirectionsCar, "Въезд авто", "новая заявка", true, onCreateCarEntry))
                    if (hasVisitor) add(QuickActionData(Icons.Outlined.PersonAdd, "Посетитель", "добавить заявку", onClick = onShowVisitorForm))
                    if (hasWorks) add(QuickActionData(Icons.Outlined.Build, "Работы", "заявка в УК", onClick = onShowWorksForm))
                    if (hasStaff) add(QuickActionData(Icons.Outlined.PersonAddAlt1, "Сотрудник", "добавить нового", onClick = onShowStaffForm))
                    if (hasKeys) add(QuickActionData(Icons.Outlined.VpnKey, "Ключи", "списки получателей", onClick = onOpenKeys))
                }
                Column(verticalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.padding(horizontal = 20.dp).padding(bottom = 24.dp)) {
                    // chunked(2) splits five actions into rows of 2, 2 and 1.
                    actions.chunked(2).forEach { row ->
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            row.forEach { a -> QuickActionCard(a.icon, a.title, a.subtitle, a.onClick, modifier = Modifier.weight(1f), accent = a.accent) }
                            // An empty weighted Box fills the second slot of a one-card row, so
                            // the lone card stays half width instead of stretching.
                            if (row.size == 1) Box(modifier = Modifier.weight(1f))
                        }
                    }
                }
            }

            // Documents
            if (isLoadingDocs && documents.isEmpty()) {
                SectionHeader("Документы", modifier = Modifier.padding(horizontal = 20.dp).padding(bottom = 10.dp))
                Box(modifier = Modifier.fillMaxWidth().padding(top = 12.dp, bottom = 24.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), color = OTK.ink)
                }
            } else if (documents.isNotEmpty()) {
                SectionHeader("Документы", modifier = Modifier.padding(horizontal = 20.dp).padding(bottom = 10.dp))
                Column(verticalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(horizontal = 20.dp).padding(bottom = 24.dp)) {
                    // A row shows its loading state only while its id matches downloadingDocId.
                    documents.forEach { doc ->
                        DocumentRow(doc, loading = downloadingId == doc.id, onClick = {
                            if (doc.isHTML) { selectedDoc = doc } else {
                                // The lambda receives a uri and mime type and builds a viewer
                                // intent from them.
                                viewModel.downloadDocument(doc) { uri, mime ->
                                    val intent = Intent(Intent.ACTION_VIEW)
                                    intent.setDataAndType(uri, mime)
                                    // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read
                                    // the uri. FLAG_ACTIVITY_NEW_TASK allows starting from a
                                    // context that may not be an activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    try { context.startActivity(intent) } catch (_: Exception) {}
                                }
                            }
                        })
                    }
                }
            }

            // News
            if (isLoadingNews && news.isEmpty()) {
                SectionHeader("Новости объекта", modifier = Modifier.padding(horizontal = 20.dp).padding(bottom = 10.dp))
                Box(modifier = Modifier.fillMaxWidth().padding(top = 12.dp, bottom = 24.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), color = OTK.ink)
                }
            } else if (news.isNotEmpty()) {
                SectionHeader("Новости объекта", modifier = Modifier.padding(horizontal = 20.dp).padding(bottom = 10.dp))
                // NewsCard gets the whole list, and onPick stores the chosen item, which opens the
                // detail sheet below.
                NewsCard(news, onPick = { selectedNews = it }, modifier = Modifier.padding(horizontal = 20.dp).padding(bottom = 24.dp))
            }
        }

        // Sheets
        if (showTenantSwitcher) TenantSwitcherSheet({ showTenantSwitcher = false })
        if (showNotifications) NotificationsSheet({ showNotifications = false })
        // Cancel and outside taps only clear the flag. The confirm button comes from
        // HomeScreenLogoutButton, which gets the shared state and the view model.
        if (showLogout) { AlertDialog(onDismissRequest = { showLogout = false }, confirmButton = { HomeScreenLogoutButton(showLogoutState, viewModel).invoke(currentComposer, 0) }, dismissButton = { TextButton(onClick = { showLogout = false }) { Text("Отмена") } }, title = { Text("Выйти из аккаунта?") }, text = { Text("Вам нужно будет войти снова.") }) }
        // A non-null selection shows the sheet. Both the sheet's dismiss and the detail screen's
        // close callback reset it to null.
        selectedDoc?.let { doc -> FullHeightSheet({ selectedDoc = null }) { DocumentDetailScreen(doc, { selectedDoc = null }) } }
        selectedNews?.let { item -> FullHeightSheet({ selectedNews = null }) { NewsDetailScreen(item, { selectedNews = null }) } }
        if (showSettings) FullHeightSheet({ showSettings = false }) { SettingsScreen({ showSettings = false }) }

        // Shown while the view model holds an error message. Both dismissal and OK go through
        // ClearDownloadErrorRef(viewModel).
        if (downloadError != null) {
            // The elvis is needed because a delegated property cannot be smart-cast to non-null
            // after the check above.
            AlertDialog(onDismissRequest = ClearDownloadErrorRef(viewModel), confirmButton = { TextButton(onClick = ClearDownloadErrorRef(viewModel)) { Text("OK") } }, title = { Text("Ошибка") }, text = { Text(downloadError ?: "") })
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun FullHeightSheet(onDismiss: () -> Unit, content: @Composable () -> Unit) {
    // skipPartiallyExpanded makes the sheet open straight to full expansion with no half-height
    // stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // containerColor matches the screen background, so the hosted screens look the same inside the
    // sheet.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState, shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp), containerColor = OTK.bg) {
        Box(modifier = Modifier.fillMaxSize().fillMaxHeight(0.95f)) { content() }
    }
}

private fun formatTodayRu(): String {
    // The pattern gives the full weekday, day number and full month name in Russian; a new Date()
    // is formatted on every call, so the value follows the current day on recomposition.
    val s = SimpleDateFormat("EEEE, d MMMM", Locale("ru", "RU")).format(Date())
    // Russian weekday names come back lowercase, so the first character is title-cased, for
    // example "понедельник, 3 марта" becomes "Понедельник, 3 марта".
    return s.replaceFirstChar { it.titlecase(Locale("ru", "RU")) }
}
