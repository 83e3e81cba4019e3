/*
 * Renders the visitor-requests screen: a header, two filter pills, and then either a spinner, a
 * no-entrances notice, or a pull-to-refresh list of request cards for the selected tab, with a
 * floating "Новая заявка" button and a bottom-sheet form on top. Lists, loading flags and entrance
 * state are collected from flows on the view model's repo, and the filter comes from the view
 * model itself. A local formMode decides whether the form sheet is open and in which mode. It is
 * set by the button or by a pending action from the main view model, and cleared when the sheet
 * closes, which also triggers a refresh. The helpers at the end turn raw server date and status
 * strings into card text and colors, falling back to the raw text or null when parsing fails.
 */
package pw.otk.lk2.feature.visitor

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
import androidx.compose.material.icons.outlined.AssignmentInd
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.MeetingRoom
import androidx.compose.material.icons.outlined.NoMeetingRoom
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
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
import pw.otk.lk2.data.visitor.VisitorRequest
import pw.otk.lk2.feature.main.MainViewModel
import pw.otk.lk2.ui.theme.OTK
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VisitorRequestsListScreen(
    mainViewModel: MainViewModel = hiltViewModel(),
    viewModel: VisitorRequestsListViewModel = hiltViewModel(),
) {
    // Every repo flow is collected at the top, so a change in any of them recomposes the whole
    // screen; the two tabs each keep their own list and loading flag in the repo.
    val pending by viewModel.repo.pendingItems.collectAsState()
    val arrived by viewModel.repo.arrivedItems.collectAsState()
    val loadingPending by viewModel.repo.isLoadingPending.collectAsState()
    val loadingArrived by viewModel.repo.isLoadingArrived.collectAsState()
    val entrances by viewModel.repo.entrances.collectAsState()
    val entrancesLoaded by viewModel.repo.entrancesLoaded.collectAsState()
    val entrancesLoading by viewModel.repo.isLoadingEntrances.collectAsState()
    val filter by viewModel.filter.collectAsState()

    // The MutableState object is kept, not only the delegated var, because it is passed to
    // VisitorRequestsItemContent for each row; formMode below reads and writes this same state,
    // and a non-null value means the form sheet is shown.
    val formModeState = remember { mutableStateOf<VisitorRequestFormViewModel.Mode?>(null) }
    var formMode by formModeState
    val pendingAction by mainViewModel.pendingAction.collectAsState()
    // The action waits until the entrances are loaded. If there are none, the form stays closed
    // but the action is still consumed.
    LaunchedEffect(pendingAction, entrancesLoaded) {
        // The effect restarts whenever either key changes, so a CreateVisitor action that arrives
        // before entrances finish loading is checked again once entrancesLoaded turns true.
        if (pendingAction == MainViewModel.PendingAction.CreateVisitor && entrancesLoaded) {
            // Форму создания открываем только при наличии входов.
            if (entrances.isNotEmpty()) {
                formMode = VisitorRequestFormViewModel.Mode.Create
            }
            mainViewModel.consumePendingAction()
        }
    }

    // Keyed on Unit, so loadInitial runs once when the screen enters composition rather than on
    // every recomposition.
    LaunchedEffect(Unit) { viewModel.loadInitial() }

    // Only the pair that matches the filter is shown: on the Arrived tab with arrived still
    // loading, loading is true even if the pending list has already finished.
    val list = if (filter == VisitorRequestsListViewModel.Filter.Pending) pending else arrived
    val loading = if (filter == VisitorRequestsListViewModel.Filter.Pending) loadingPending else loadingArrived

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(OTK.bg),
        contentAlignment = Alignment.TopStart,
    ) {
        // The outer Box stacks this column under the floating button, which is aligned to the
        // bottom end below.
        Column(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(top = 16.dp, bottom = 14.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "РАЗДЕЛ",
                color = OTK.muted,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 1.2.sp,
            )
            Spacer(modifier = Modifier.height(3.dp))
            Text(
                text = "Посетители",
                color = OTK.ink,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = (-0.5).sp,
            )
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(bottom = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Pills only call setFilter; which pill is selected follows the filter flow, not local
            // state.
            FilterPill(
                label = "Ожидаются",
                selected = filter == VisitorRequestsListViewModel.Filter.Pending,
                onClick = { viewModel.setFilter(VisitorRequestsListViewModel.Filter.Pending) },
            )
            FilterPill(
                label = "Прибыли",
                selected = filter == VisitorRequestsListViewModel.Filter.Arrived,
                onClick = { viewModel.setFilter(VisitorRequestsListViewModel.Filter.Arrived) },
            )
        }

        when {
            // Entrance state is checked before any list state, so while entrances are unknown or
            // reloading a spinner replaces the whole tab content, list included.
            !entrancesLoaded || entrancesLoading -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(top = 60.dp),
                    contentAlignment = Alignment.TopCenter,
                ) {
                    CircularProgressIndicator(color = OTK.ink)
                }
            }
            entrances.isEmpty() -> NoEntrancesState()
            else -> {
                // isRefreshing is true only when a list is already on screen; the first load with
                // an empty list uses the centered spinner below instead, so the two indicators
                // never show together.
                PullToRefreshBox(
                    isRefreshing = loading && list.isNotEmpty(),
                    onRefresh = { viewModel.refresh() },
                    modifier = Modifier.fillMaxSize(),
                ) {
                    when {
                        // This case must come before the plain empty check, otherwise an empty
                        // list that is still loading would show the "Заявок нет" message instead
                        // of a spinner.
                        loading && list.isEmpty() -> {
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(top = 60.dp),
                                contentAlignment = Alignment.TopCenter,
                            ) { CircularProgressIndicator(color = OTK.ink) }
                        }
                        // The empty message depends on the tab, so the filter is passed through.
                        list.isEmpty() -> EmptyVisitorsState(filter = filter)
                        else -> {
                            LazyColumn(
                                modifier = Modifier.fillMaxSize(),
                                contentPadding = PaddingValues(horizontal = 20.dp),
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                // Rows are keyed by each request's id through
                                // VisitorRequestsItemKey, so rows keep their identity when the
                                // list changes; the content type uses the default type via
                                // VisitorRequestsItemContentType.
                                items(list.size, VisitorRequestsItemKey({ it.id }, list), VisitorRequestsItemContentType(VisitorRequestsItemsDefaultContentType, list)) {
                                    // Each row gets the whole list and the shared formModeState,
                                    // so a row's content can open the form by writing the same
                                    // state the sheet reads.
                                    VisitorRequestsItemContent(list, formModeState)(this, it)
                                }
                                // The trailing item exists only on the Arrived tab while more
                                // pages remain.
                                if (filter == VisitorRequestsListViewModel.Filter.Arrived && !viewModel.repo.arrivedAllLoaded) {
                                    // The footer gets the loading flow's state collected inside
                                    // this item, together with the view model, and the fixed key
                                    // keeps it separate from the request-id keys.
                                    item(key = "load-more") {
                                        VisitorRequestLoadMoreFooter(viewModel, viewModel.repo.isLoadingArrived.collectAsState())(this)
                                    }
                                }
                                item(key = "bottom") { }
                            }
                        }
                    }
                }
            }
        }
    }

        // «Новая заявка»-плашка (FAB) — только когда список входов загружен и не пуст.
        if (entrancesLoaded && entrances.isNotEmpty()) {
            // Tapping the button sets Create mode directly, the same mode the pending-action path
            // sets, so both open the same sheet.
            Row(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 20.dp, bottom = 20.dp)
                    .height(54.dp)
                    .clip(RoundedCornerShape(27.dp))
                    .background(OTK.ink)
                    .clickable { formMode = VisitorRequestFormViewModel.Mode.Create }
                    .padding(start = 16.dp, end = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    Icons.Outlined.Add,
                    contentDescription = null,
                    tint = Color.White,
                    modifier = Modifier.size(20.dp),
                )
                Text(
                    text = "Новая заявка",
                    color = Color.White,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = (-0.2).sp,
                )
            }
        }
    }

    // The sheet exists only while formMode is non-null and always opens fully expanded. Dismissing
    // it by gesture and closing it from the form both clear the mode and refresh the list, so
    // changes made in the form show up at once.
    formMode?.let { mode ->
        ModalBottomSheet(
            onDismissRequest = {
                formMode = null
                viewModel.refresh()
            },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
            containerColor = OTK.bg,
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .fillMaxHeight(0.95f),
                contentAlignment = Alignment.TopStart,
            ) {
                VisitorRequestFormScreen(
                    mode = mode,
                    onClose = {
                        formMode = null
                        viewModel.refresh()
                    },
                )
            }
        }
    }
}

@Composable
private fun FilterPill(label: String, selected: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .clip(CircleShape)
            .background(if (selected) OTK.ink else Color.Transparent)
            .border(
                width = if (selected) 0.dp else 1.dp,
                color = if (selected) Color.Transparent else OTK.line,
                shape = CircleShape,
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 7.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = label,
            color = if (selected) Color.White else OTK.ink,
            fontSize = 12.5.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

@Composable
internal fun VisitorCard(request: VisitorRequest, onClick: () -> Unit) {
    // The first color is used for the badge text and the second for the badge background.
    val (statusInk, statusSoft) = visitorStatusColors(request.status)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(OTK.surface)
            .border(1.dp, OTK.line, RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(14.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Weight 1f gives the name column all width left over, so the badge keeps its natural
            // size at the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = request.visitor_name,
                    color = OTK.ink,
                    fontSize = 14.5.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = (-0.2).sp,
                )
                // When entrance_name is null the spacer and entrance row are both skipped, so the
                // card gets shorter.
                request.entrance_name?.let { entrance ->
                    Spacer(modifier = Modifier.height(4.dp))
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            Icons.Outlined.MeetingRoom,
                            contentDescription = null,
                            tint = OTK.soft,
                            modifier = Modifier.size(11.dp),
                        )
                        Text(
                            text = entrance,
                            color = OTK.muted,
                            fontSize = 12.sp,
                            maxLines = 1,
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.size(8.dp))
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(statusSoft)
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Text(
                    text = request.statusLabel,
                    color = statusInk,
                    fontSize = 10.5.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 0.3.sp,
                )
            }
        }
        Spacer(modifier = Modifier.height(10.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    Icons.Outlined.CalendarMonth,
                    contentDescription = null,
                    tint = OTK.soft,
                    modifier = Modifier.size(11.dp),
                )
                Text(
                    text = formatVisitDate(request.visit_date),
                    color = OTK.muted,
                    fontSize = 12.sp,
                )
            }
            // The completion row appears only when formatDoneAt returns text; a null, empty or
            // unparsable done_at hides it entirely.
            formatDoneAt(request.done_at)?.let { done ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        Icons.Outlined.Schedule,
                        contentDescription = null,
                        tint = OTK.soft,
                        modifier = Modifier.size(11.dp),
                    )
                    Text(text = done, color = OTK.muted, fontSize = 12.sp)
                }
            }
        }
    }
}

@Composable
private fun NoEntrancesState() {
    // Shown when entrances have loaded and the list is empty; the tab list and the create button
    // are both hidden in that case.
    EmptyState(
        vector = Icons.Outlined.NoMeetingRoom,
        title = "Нет доступных входов",
        subtitle = "К арендатору не привязаны входы. Создание заявки на посетителя недоступно. Обратитесь в УК.",
    )
}

@Composable
private fun EmptyVisitorsState(filter: VisitorRequestsListViewModel.Filter) {
    // The Pending subtitle points the user to the "Новая заявка" button; every other filter gets
    // the arrived-visitors message.
    EmptyState(
        vector = Icons.Outlined.AssignmentInd,
        title = "Заявок нет",
        subtitle = if (filter == VisitorRequestsListViewModel.Filter.Pending) {
            "Нажмите «Новая заявка» чтобы добавить посетителя"
        } else "Прибывших посетителей пока нет",
    )
}

@Composable
private fun EmptyState(vector: ImageVector, title: String, subtitle: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 32.dp, top = 60.dp, end = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            vector,
            contentDescription = null,
            tint = OTK.soft,
            modifier = Modifier.size(42.dp),
        )
        Spacer(modifier = Modifier.height(14.dp))
        Text(
            text = title,
            color = OTK.ink,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = subtitle,
            color = OTK.muted,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Expects "yyyy-MM-dd" split into three numeric parts. Anything else, such as "2025-03",
 * "2025-03-xx" or "2025-13-01", is returned unchanged. Example: "2025-03-07" gives "7 марта" in
 * the current year and "7 марта, 2025" in any other year.
 */
fun formatVisitDate(raw: String): String {
    // The value must split into exactly three parts: "2025-03-07T10:00" does split into three, but
    // "07T10:00" fails toIntOrNull below and the raw text is returned.
    val parts = raw.split("-")
    if (parts.size != 3) return raw
    val y = parts[0].toIntOrNull() ?: return raw
    val m = parts[1].toIntOrNull() ?: return raw
    val d = parts[2].toIntOrNull() ?: return raw
    // LocalDate.of throws for impossible dates such as 2025-02-30, and runCatching turns that into
    // returning the raw text.
    val date = runCatching { LocalDate.of(y, m, d) }.getOrElse { return raw }
    // Only the year is compared, using the device clock and default time zone.
    val today = LocalDate.now()
    val pattern = if (date.year == today.year) "d MMMM" else "d MMMM, yyyy"
    // A new formatter is built on every call, with the Russian locale fixed no matter what the
    // device language is.
    val fmt = DateTimeFormatter.ofPattern(pattern, Locale("ru", "RU"))
    return date.format(fmt)
}

fun formatDoneAt(raw: String?): String? {
    // Null and empty values return null before any parsing, which hides the completion row on the
    // card.
    if (raw.isNullOrEmpty()) return null
    return try {
        // Input must match this pattern exactly: "2025-03-07 14:05:09" becomes "07.03.25 14:05",
        // with the seconds dropped, while an ISO "T" separator or fractional seconds make parsing
        // throw, and the catch returns null.
        val inputFmt = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        val outFmt = DateTimeFormatter.ofPattern("dd.MM.yy HH:mm")
        LocalDateTime.parse(raw, inputFmt).format(outFmt)
    } catch (_: Throwable) { null }
}

/**
 * Statuses are matched exactly and in lower case: "pending" gets the warning pair, "done" the
 * accent pair, and any other value, "Done" included, gets muted text on the alternate surface. The
 * first color is for text and the second for background.
 */
fun visitorStatusColors(status: String): Pair<Color, Color> = when (status) {
    "pending" -> Pair(OTK.warnInk, OTK.warnSoft)
    "done" -> Pair(OTK.accentInk, OTK.accentSoft)
    else -> Pair(OTK.muted, OTK.surfaceAlt)
}
