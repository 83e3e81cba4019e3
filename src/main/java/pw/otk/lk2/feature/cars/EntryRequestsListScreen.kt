/*
 * Renders a searchable two-tab list of entry requests together with the small reusable pieces it
 * is built from. The screen collects the view model's repository flows, picks the active or
 * archive list by tab, and filters it by a case-insensitive substring query. The filtered list
 * goes to a LazyColumn inside a pull-to-refresh box. Scroll position drives archive paging: when
 * the last visible row nears the end, the screen asks the view model for more. The remaining
 * composables are stateless building blocks that take plain values and callbacks: a counters
 * strip, a search field, a tab switcher, a loading row and an empty state.
 */
package pw.otk.lk2.feature.cars

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowLeft
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.compose.ui.graphics.vector.ImageVector
import pw.otk.lk2.data.cars.EntryRequest
import pw.otk.lk2.data.cars.EntryRequestStatus
import pw.otk.lk2.ui.theme.OTK
import java.util.Locale

/**
 * The opt-in is needed because PullToRefreshBox is marked experimental in Material3. Every
 * collectAsState below recomposes the screen on each emission, so the derived values further down
 * are recomputed from fresh data each time.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EntryRequestsListScreen(
    isWide: Boolean,
    onSwipeToList: () -> Unit,
    onOpenRequest: (EntryRequest) -> Unit,
    viewModel: EntryRequestsListViewModel = hiltViewModel(),
) {
    val activeRequests by viewModel.repo.activeRequests.collectAsState()
    val archiveRequests by viewModel.repo.archiveRequests.collectAsState()
    val archiveTotalCount by viewModel.repo.archiveTotalCount.collectAsState()
    val isLoadingActive by viewModel.repo.isLoadingActive.collectAsState()
    val isLoadingAll by viewModel.repo.isLoadingAll.collectAsState()
    val isLoadingMoreArchive by viewModel.repo.isLoadingMoreArchive.collectAsState()
    val tab by viewModel.tab.collectAsState()
    val searchText by viewModel.searchText.collectAsState()

    // Keyed on Unit, so loadInitial runs once each time the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadInitial()
    }

    // Any tab other than Active shows the archive list.
    val list = if (tab == EntryRequestsListViewModel.Tab.Active) activeRequests else archiveRequests
    // The filter is remembered against both the list and the query, so it reruns only when one of
    // them changes. Example: query "Ab1" becomes "ab1" and matches plate "AB123". Locale.ROOT
    // keeps case mapping independent of the device language.
    val filteredList = remember(list, searchText) {
        if (searchText.isNotEmpty()) {
            val query = searchText.lowercase(Locale.ROOT)
            list.filter {
                // license_plate is always searched; the other fields are nullable, and "== true"
                // makes a null field count as no match.
                it.license_plate.lowercase(Locale.ROOT).contains(query) ||
                    (it.brand?.lowercase(Locale.ROOT)?.contains(query) == true) ||
                    (it.purpose_label?.lowercase(Locale.ROOT)?.contains(query) == true) ||
                    (it.request_number?.lowercase(Locale.ROOT)?.contains(query) == true)
            }
        } else {
            // An empty query returns the same list instance unfiltered.
            list
        }
    }

    val activeCount = activeRequests.size
    // A positive server total wins over the loaded size. Example: total 120 with 20 loaded shows
    // 120; a total of 0 with 20 loaded shows 20.
    val archiveCount = if (archiveTotalCount > 0) archiveTotalCount else archiveRequests.size
    // Pending is counted only among active requests, never in the archive.
    val pendingCount = activeRequests.count { it.status == EntryRequestStatus.Pending }

    // The Active tab uses the active-only loading flag; the archive tab uses isLoadingAll.
    val isLoading = if (tab == EntryRequestsListViewModel.Tab.Active) isLoadingActive else isLoadingAll

    val listState = rememberLazyListState()

    // Trigger load more
    val shouldLoadMore by remember(filteredList) {
        // derivedStateOf re-reads listState.layoutInfo on each scroll but only notifies readers
        // when the boolean actually flips.
        derivedStateOf {
            if (tab != EntryRequestsListViewModel.Tab.Archive || !viewModel.repo.hasMoreArchive || isLoadingMoreArchive) {
                false
            } else {
                val lastVisibleItem = listState.layoutInfo.visibleItemsInfo.lastOrNull()
                val totalItems = filteredList.size
                // The index comes from the LazyColumn, so it counts the three header items before
                // the rows. Example: with 20 rows, row k sits at index k+3, so index 18 (the 16th
                // row) triggers. With an empty filtered list the threshold is -2, so any visible
                // item qualifies.
                lastVisibleItem != null && lastVisibleItem.index >= totalItems - 2
            }
        }
    }

    // The effect restarts on every flip of the flag. loadMoreArchive therefore fires once per
    // false-to-true change, not repeatedly while the flag stays true.
    LaunchedEffect(shouldLoadMore) {
        if (shouldLoadMore) {
            viewModel.loadMoreArchive()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(OTK.bg)
    ) {
        // Custom Header
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(top = 16.dp, bottom = 16.dp)
        ) {
            // A wide layout centres the title block and frees the start edge for the back link; a
            // narrow layout aligns the title to the start.
            Column(
                modifier = Modifier.align(if (isWide) Alignment.Center else Alignment.CenterStart),
                horizontalAlignment = if (isWide) Alignment.CenterHorizontally else Alignment.Start
            ) {
                // Header text is fixed here; on a wide layout the title font is 18sp instead of
                // 22sp.
                Text("РАЗДЕЛ", color = OTK.muted, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 1.2.sp)
                Spacer(Modifier.height(3.dp))
                Text("Заявки на въезд", color = OTK.ink, fontSize = if (isWide) 18.sp else 22.sp, fontWeight = FontWeight.Bold, letterSpacing = (-0.5).sp)
            }

            // The back link appears only on a wide layout and calls onSwipeToList.
            if (isWide) {
                Row(
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .clickable(onClick = onSwipeToList),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Outlined.KeyboardArrowLeft,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = OTK.soft
                    )
                    Spacer(Modifier.width(2.dp))
                    Text("Список", color = OTK.muted, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                }
            }
        }

        // Using M3 PullToRefreshBox
        val showRefreshing = isLoading && filteredList.isNotEmpty()

        // The pull indicator shows only while reloading a list that already has rows. A load that
        // starts from an empty list shows LoadingRow inside the list instead, so both spinners
        // never appear at once. onRefresh delegates to viewModel.refresh.
        PullToRefreshBox(
            isRefreshing = showRefreshing,
            onRefresh = viewModel::refresh,
            modifier = Modifier.fillMaxSize()
        ) {
            EntryRequestsListContent(
                listState = listState,
                activeCount = activeCount,
                pendingCount = pendingCount,
                archiveCount = archiveCount,
                searchText = searchText,
                model = viewModel,
                tab = tab,
                isLoading = isLoading,
                filteredList = filteredList,
                onOpenRequest = onOpenRequest,
                isLoadingMoreArchive = isLoadingMoreArchive
            )
        }
    }
}

/**
 * The list body has three keyed header items, then one of a loading row, an empty state or the
 * request rows, then an optional paging spinner and a bottom spacer.
 */
@Composable
private fun EntryRequestsListContent(
    listState: LazyListState,
    activeCount: Int,
    pendingCount: Int,
    archiveCount: Int,
    searchText: String,
    model: EntryRequestsListViewModel,
    tab: EntryRequestsListViewModel.Tab,
    isLoading: Boolean,
    filteredList: List<EntryRequest>,
    onOpenRequest: (EntryRequest) -> Unit,
    isLoadingMoreArchive: Boolean,
) {
    // The item lambdas are handed State objects rather than plain values, so they read the current
    // tab and query when they run.
    val tabState = rememberUpdatedState(tab)
    val searchState = rememberUpdatedState(searchText)
    LazyColumn(
        state = listState,
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Fixed string keys keep the header items' identity stable across data changes, which
        // helps keep the scroll position anchored.
        item(key = "search") { SearchFieldItem(model, searchState)(this) }
        item(key = "stats") { StatsStripItem(activeCount, pendingCount, archiveCount)(this) }
        item(key = "tabs") { TabSwitcherItem(activeCount, archiveCount, model, tabState)(this) }
        when {
            // Branch order matters: an empty list shows the spinner while loading and the empty
            // state only once loading stops. Rows are keyed by request id, and LazyColumn rejects
            // duplicate keys, so ids must be unique within the filtered list.
            isLoading && filteredList.isEmpty() -> item(key = "loading") { LoadingRow() }
            filteredList.isEmpty() -> item(key = "empty") { EmptyStateItem(tabState)(this) }
            else -> items(
                count = filteredList.size,
                key = ItemKeyAt({ (it as EntryRequest).id }, filteredList),
                contentType = ItemContentTypeAt(DefaultItemContentType, filteredList),
                itemContent = { RequestItemContent(filteredList, onOpenRequest, tabState)(this, it) },
            )
        }
        // The paging spinner is appended after the rows so it appears at the scroll end.
        if (isLoadingMoreArchive) item(key = "load-more") { LoadingRow() }
        // The 96dp spacer lets the last row scroll clear of the bottom edge.
        item(key = "bottom-spacer") { Spacer(Modifier.height(96.dp)) }
    }
}

@Composable
internal fun LoadingRow() {
    Box(modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(modifier = Modifier.size(24.dp), color = OTK.ink, strokeWidth = 2.dp)
    }
}

// Row of counters: active, pending and archive
@Composable
fun StatsStrip(active: Int, waiting: Int, archive: Int) {
    // Each cell gets weight 1f, so the three counters share the width equally around fixed 1dp
    // dividers.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(OTK.surface)
            .border(1.dp, OTK.line, RoundedCornerShape(14.dp))
            .padding(vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        StatCell("Активных", active.toString(), modifier = Modifier.weight(1f))
        StatDivider()
        StatCell("В ожид.", waiting.toString(), modifier = Modifier.weight(1f))
        StatDivider()
        StatCell("Архив", archive.toString(), modifier = Modifier.weight(1f))
    }
}

@Composable
private fun StatCell(title: String, value: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(value, color = OTK.ink, fontSize = 22.sp, fontWeight = FontWeight.SemiBold, fontFamily = FontFamily.Monospace, letterSpacing = (-0.5).sp)
        Spacer(Modifier.height(2.dp))
        Text(title, color = OTK.muted, fontSize = 11.sp)
    }
}

/**
 * Draws a 1dp by 32dp vertical rule between stat cells.
 */
@Composable
private fun StatDivider() {
    Box(
        modifier = Modifier
            .width(1.dp)
            .height(32.dp)
            .background(OTK.line)
    )
}

/**
 * The field is stateless: the caller owns the text and receives every change through
 * onValueChange, including clearing. The placeholder is drawn in the decoration box only while the
 * value is empty, behind the inner text field.
 */
@Composable
fun SearchField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(OTK.surface)
            .border(1.dp, OTK.line, RoundedCornerShape(14.dp))
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Outlined.Search,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = OTK.muted
        )
        Spacer(Modifier.width(10.dp))
        // weight(1f) gives the text field all the width left between the search icon and the clear
        // button.
        Box(modifier = Modifier.weight(1f)) {
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                textStyle = TextStyle(color = OTK.ink, fontSize = 14.sp),
                cursorBrush = SolidColor(OTK.ink),
                decorationBox = { inner ->
                    if (value.isEmpty()) {
                        Text(placeholder, color = OTK.muted, fontSize = 14.sp)
                    }
                    inner()
                }
            )
        }
        // The clear button shows only when there is text; tapping it sends an empty string, so the
        // caller's state drives the reset.
        if (value.isNotEmpty()) {
            IconButton(onClick = { onValueChange("") }, modifier = Modifier.size(20.dp)) {
                Icon(imageVector = Icons.Outlined.Close, contentDescription = null)
            }
        }
    }
}

/**
 * Both buttons call onTabSelected with their tab, even when that tab is already selected.
 */
@Composable
fun TabSwitcher(
    activeCount: Int,
    archiveCount: Int,
    tab: EntryRequestsListViewModel.Tab,
    onTabSelected: (EntryRequestsListViewModel.Tab) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top
    ) {
        TabButton(
            title = "Активные",
            count = activeCount,
            selected = tab == EntryRequestsListViewModel.Tab.Active,
            onClick = { onTabSelected(EntryRequestsListViewModel.Tab.Active) },
            modifier = Modifier.weight(1f)
        )
        TabButton(
            title = "Архив",
            count = archiveCount,
            selected = tab == EntryRequestsListViewModel.Tab.Archive,
            onClick = { onTabSelected(EntryRequestsListViewModel.Tab.Archive) },
            modifier = Modifier.weight(1f)
        )
    }
}

/**
 * A selected button is filled with ink, shows white text and has no border; an unselected one is
 * transparent with a 1dp line border.
 */
@Composable
private fun TabButton(
    title: String,
    count: Int,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .height(40.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(if (selected) OTK.ink else Color.Transparent)
            .border(if (selected) 0.dp else 1.dp, if (selected) Color.Transparent else OTK.line, RoundedCornerShape(10.dp))
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            color = if (selected) Color.White else OTK.ink,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = (-0.1).sp
        )
        Spacer(Modifier.width(8.dp))
        // The count pill takes a translucent white fill on a selected button and surfaceAlt
        // otherwise.
        Box(
            modifier = Modifier
                .clip(CircleShape)
                .background(if (selected) Color.White.copy(alpha = 0.18f) else OTK.surfaceAlt)
                .padding(horizontal = 6.dp, vertical = 2.dp)
        ) {
            Text(
                text = count.toString(),
                color = if (selected) Color.White else OTK.muted,
                fontSize = 11.sp,
                fontFamily = FontFamily.Monospace
            )
        }
    }
}

/**
 * Shows a centred icon, title and subtitle. The horizontal padding keeps wrapped subtitle lines
 * narrow and centred.
 */
@Composable
fun EmptyState(title: String, subtitle: String, icon: ImageVector) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 48.dp, bottom = 24.dp, start = 40.dp, end = 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(36.dp), tint = OTK.soft)
        Spacer(Modifier.height(12.dp))
        Text(title, color = OTK.ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(4.dp))
        Text(subtitle, color = OTK.muted, fontSize = 13.sp, textAlign = TextAlign.Center, lineHeight = 18.sp)
    }
}
