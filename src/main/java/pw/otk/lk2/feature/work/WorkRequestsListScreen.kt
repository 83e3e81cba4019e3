/*
 * Draws the work-requests screen: a header, two filter pills for active and done requests, a
 * pull-to-refresh list of cards, a floating "new request" button, and two bottom sheets for
 * creating a request and viewing one. The view model's repo exposes separate active and done
 * lists, each with its own loading flag, and the current filter picks which pair drives the body.
 * Two pieces of screen-local state decide which sheet shows: showCreate opens the form, and a
 * non-null detail item opens the detail sheet. A pending CreateWork action from MainViewModel also
 * opens the form. Cards colour their status chip with statusColors and print dates through
 * formatDateTime.
 */
package pw.otk.lk2.feature.work

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Build
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Event
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import pw.otk.lk2.data.work.WorkRequest
import pw.otk.lk2.feature.main.MainViewModel
import pw.otk.lk2.ui.theme.OTK

@Composable
fun WorkRequestsListScreen(
    mainViewModel: MainViewModel = hiltViewModel(),
    viewModel: WorkRequestsListViewModel = hiltViewModel(),
) {
    val activeItems    by viewModel.repo.activeItems.collectAsState()
    val doneItems      by viewModel.repo.doneItems.collectAsState()
    val isLoadingActive by viewModel.repo.isLoadingActive.collectAsState()
    val isLoadingDone   by viewModel.repo.isLoadingDone.collectAsState()
    val filter         by viewModel.filter.collectAsState()

    var showCreate  by remember { mutableStateOf(false) }
    // The detail selection is kept as a state object, not only as a delegated var, so the same
    // holder can be passed to the list rows and the detail sheet, which can set or clear it;
    // detailItem is the local read/write view of that holder.
    val detailItemState = remember { mutableStateOf<WorkRequest?>(null) }
    var detailItem  by detailItemState

    val pendingAction by mainViewModel.pendingAction.collectAsState()
    // Keyed on pendingAction, so it runs again whenever the main view model posts a new action.
    // The action is consumed right after the form opens, so it is handled once.
    LaunchedEffect(pendingAction) {
        if (pendingAction == MainViewModel.PendingAction.CreateWork) {
            showCreate = true
            mainViewModel.consumePendingAction()
        }
    }

    // A Unit key runs the initial load once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadInitial() }

    // Active and done lists are held apart, so switching the filter shows the other list's loaded
    // content at once instead of clearing the screen.
    val rawItems = if (filter == WorkRequestsListViewModel.Filter.Active) activeItems else doneItems
    val isLoading = if (filter == WorkRequestsListViewModel.Filter.Active) isLoadingActive else isLoadingDone

    Box(modifier = Modifier.fillMaxSize().background(OTK.bg)) {

        Column(modifier = Modifier.fillMaxSize()) {

            // ── Header ─────────────────────────────────────────────────────
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .padding(top = 16.dp, bottom = 14.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("РАЗДЕЛ", color = OTK.muted, fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold, letterSpacing = 1.2.sp)
                Spacer(Modifier.height(3.dp))
                Text("Заявки на работы", color = OTK.ink, fontSize = 18.sp,
                    fontWeight = FontWeight.Bold, letterSpacing = (-0.5).sp)
            }

            // ── Filter pills ────────────────────────────────────────────────
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .padding(bottom = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment     = Alignment.Top,
            ) {
                FilterPill("В работе",      filter == WorkRequestsListViewModel.Filter.Active) {
                    viewModel.setFilter(WorkRequestsListViewModel.Filter.Active)
                }
                FilterPill("Выполненные",   filter == WorkRequestsListViewModel.Filter.Done) {
                    viewModel.setFilter(WorkRequestsListViewModel.Filter.Done)
                }
            }

            // The pull indicator only spins when items are already on screen. On an empty first
            // load the centred spinner below is shown instead, so the two indicators never appear
            // together.
            PullToRefreshBox(
                isRefreshing = isLoading && rawItems.isNotEmpty(),
                onRefresh = { viewModel.refresh() },
                modifier = Modifier.fillMaxSize(),
            ) {
                when {
                    // This branch must come before the plain empty check; otherwise the "no
                    // requests" message would flash while the first page is still loading.
                    isLoading && rawItems.isEmpty() -> {
                        Box(Modifier.fillMaxSize().padding(top = 60.dp), contentAlignment = Alignment.TopCenter) {
                            CircularProgressIndicator(color = OTK.ink)
                        }
                    }
                    rawItems.isEmpty() -> EmptyWorkState(
                        if (filter == WorkRequestsListViewModel.Filter.Active) "Активных заявок на работы нет"
                        else "Выполненных заявок пока нет"
                    )
                    else -> LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = 20.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Rows are keyed by request id so each row keeps its own state when the
                        // list is refreshed or reordered; every element of rawItems is treated as
                        // a WorkRequest.
                        items(rawItems.size, KeyAt({ (it as WorkRequest).id }, rawItems), ContentTypeAt(NullContentType, rawItems)) { i ->
                            WorkRequestItem(rawItems, detailItemState)(this, i)
                        }
                        // The load-more row is only added under the Done filter, and only while
                        // the repo reports more done requests to fetch; the active list has no
                        // paging row.
                        if (filter == WorkRequestsListViewModel.Filter.Done && viewModel.repo.hasMoreDone) {
                            item(key = "load-more") { LoadMoreItem(viewModel, viewModel.repo.isLoadingDone.collectAsState())(this) }
                        }
                        // The 80 dp bottom spacer lets the last card scroll clear of the floating
                        // button, which takes 54 dp of height plus 20 dp of bottom padding, 74 dp
                        // in all.
                        item(key = "bottom") { Spacer(Modifier.height(80.dp)) }
                    }
                }
            }
        }

        // ── FAB "Новая заявка" ────────────────────────────────────────────────
        Row(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 20.dp, bottom = 20.dp)
                .height(54.dp)
                .clip(RoundedCornerShape(27.dp))
                .background(OTK.ink)
                .clickable { showCreate = true }
                .padding(start = 16.dp, end = 20.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Icon(Icons.Outlined.Add, contentDescription = null,
                modifier = Modifier.size(20.dp), tint = Color.White)
            Text("Новая заявка", color = Color.White, fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold, letterSpacing = (-0.2).sp)
        }
    }

    // Both closing paths, dismissing the sheet and the form's onDone, hide the sheet and refresh
    // the list, so a request created here shows up without a manual pull.
    if (showCreate) {
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(
            onDismissRequest = { showCreate = false; viewModel.refresh() },
            sheetState = sheetState,
            shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
            containerColor = OTK.bg,
        ) {
            // The form gets a full-size box inside the sheet; with skipPartiallyExpanded the sheet
            // opens straight to its full height, with no half-open step.
            Box(modifier = Modifier.fillMaxSize().fillMaxHeight(0.95f)) {
                WorkRequestFormScreen(onDone = { showCreate = false; viewModel.refresh() })
            }
        }
    }

    // The detail sheet is shown for as long as a request is selected; dismissing it clears the
    // selection, and the sheet itself may also clear it through the shared holder.
    detailItem?.let { req ->
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(
            onDismissRequest = { detailItem = null },
            sheetState = sheetState,
            shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
            containerColor = OTK.bg,
        ) {
            WorkRequestDetailSheet(req, viewModel, detailItemState)(this)
        }
    }
}

// ─── Filter pill ─────────────────────────────────────────────────────────────

@Composable
private fun FilterPill(label: String, selected: Boolean, onClick: () -> Unit) {
    // Selected pills are filled with ink and get a zero-width transparent border; unselected ones
    // are transparent with a 1 dp line border, and their text colour flips to match.
    Box(
        modifier = Modifier
            .clip(CircleShape)
            .background(if (selected) OTK.ink else Color.Transparent)
            .border(if (selected) 0.dp else 1.dp, if (selected) Color.Transparent else OTK.line, CircleShape)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 7.dp),
    ) {
        Text(label, fontSize = 12.5.sp, fontWeight = FontWeight.Medium,
            color = if (selected) Color.White else OTK.ink)
    }
}

// ─── Work request card ────────────────────────────────────────────────────────

@Composable
internal fun WorkCard(request: WorkRequest, onClick: () -> Unit) {
    // The first colour is used for the chip text and the second for the chip background; unknown
    // status strings fall back to muted on surfaceAlt.
    val (statusInk, statusSoft) = statusColors(request.status)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(OTK.surface)
            .border(1.dp, OTK.line, RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(14.dp)
    ) {
        // Top: office + category + status chip
        Row(verticalAlignment = Alignment.Top) {
            Column(modifier = Modifier.weight(1f)) {
                // The office is shown only when it is non-null and non-empty, and the 3 dp gap
                // under it appears only with it.
                request.office?.takeIf { it.isNotEmpty() }?.let {
                    Text(it, color = OTK.ink, fontSize = 14.5.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.2).sp)
                    Spacer(Modifier.height(3.dp))
                }
                // Unlike the office, the category is shown whenever it is non-null, even if it is
                // an empty string.
                request.category_name?.let {
                    Text(it, color = OTK.muted, fontSize = 12.sp)
                }
            }
            Spacer(Modifier.size(8.dp))
            Box(
                Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(statusSoft)
                    .padding(horizontal = 8.dp, vertical = 4.dp)
            ) {
                Text(request.statusLabel, color = statusInk, fontSize = 10.5.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.3.sp)
            }
        }

        Spacer(Modifier.height(10.dp))

        // Dates
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Both dates go through formatDateTime, so a missing date prints as a dash and an
            // unparseable one prints as stored.
            DateRow(Icons.Outlined.Event,         "Подана:",    formatDateTime(request.created_at))
            DateRow(Icons.Outlined.CalendarMonth, "Желаемая:", formatDateTime(request.desired_date))
        }

        // Description
        if (!request.description.isNullOrEmpty()) {
            // The divider and description are added only for a non-empty description, and the text
            // is cut to three lines so long descriptions keep cards a similar height.
            Spacer(Modifier.height(10.dp))
            HorizontalDivider(color = OTK.line)
            Spacer(Modifier.height(10.dp))
            Text(request.description, color = OTK.ink, fontSize = 13.sp, maxLines = 3)
        }

        // Contact
        val hasContact = !request.contact_name.isNullOrEmpty() || !request.contact_phone.isNullOrEmpty() || !request.contact_email.isNullOrEmpty()
        // The contact block, with its divider, appears if any of name, phone or email is
        // non-empty; each row below repeats its own emptiness check, so only filled fields get a
        // row.
        if (hasContact) {
            Spacer(Modifier.height(10.dp))
            HorizontalDivider(color = OTK.line)
            Spacer(Modifier.height(8.dp))
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                request.contact_name?.let { if (it.isNotEmpty()) ContactRow(Icons.Outlined.Person, it) }
                request.contact_phone?.let { if (it.isNotEmpty()) ContactRow(Icons.Outlined.Phone,  it) }
                request.contact_email?.let { if (it.isNotEmpty()) ContactRow(Icons.Outlined.Email,  it) }
            }
        }
    }
}

@Composable
private fun DateRow(icon: ImageVector, label: String, value: String) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(5.dp)) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(12.dp), tint = OTK.soft)
        Text(label, color = OTK.muted, fontSize = 12.sp)
        Text(value, color = OTK.ink, fontSize = 12.sp, fontWeight = FontWeight.Medium)
    }
}

@Composable
private fun ContactRow(icon: ImageVector, text: String) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(5.dp)) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(12.dp), tint = OTK.soft)
        // Contact text is held to one line so a long email or name cannot make the card taller.
        Text(text, color = OTK.muted, fontSize = 12.sp, maxLines = 1)
    }
}

// ─── Empty state ──────────────────────────────────────────────────────────────

@Composable
private fun EmptyWorkState(text: String) {
    // The title is always the same; only the second line changes with the filter, as chosen by the
    // caller.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 32.dp, top = 60.dp, end = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Icons.Outlined.Build, contentDescription = null, modifier = Modifier.size(42.dp), tint = OTK.soft)
        Spacer(Modifier.height(14.dp))
        Text("Заявок нет", color = OTK.ink, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(4.dp))
        Text(text, color = OTK.muted, fontSize = 14.sp, textAlign = TextAlign.Center)
    }
}

// ─── Helpers ──────────────────────────────────────────────────────────────────

internal fun statusColors(status: String): Pair<Color, Color> = when (status) {
    "submitted"    -> OTK.warnInk to OTK.warnSoft
    "in_progress"  -> OTK.warnInk to OTK.warnSoft
    "completed"    -> OTK.accentInk to OTK.accentSoft
    "rejected"     -> OTK.danger to OTK.dangerSoft
    else           -> OTK.muted to OTK.surfaceAlt
}

internal fun formatDateTime(raw: String?): String {
    // Null and empty input both return an em dash instead of being passed to the parser.
    if (raw.isNullOrEmpty()) return "—"
    return try {
        // The input must match the pattern exactly, with a space between date and time and whole
        // seconds; the output reorders the fields to day.month.year and drops the seconds.
        val inFmt  = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        val outFmt = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")
        LocalDateTime.parse(raw, inFmt).format(outFmt)
    } catch (_: Throwable) {
        // Any parse failure returns the raw string unchanged. For example, an ISO value with a "T"
        // separator or fractional seconds does not match the input pattern and is shown as stored.
        raw
    }
}
