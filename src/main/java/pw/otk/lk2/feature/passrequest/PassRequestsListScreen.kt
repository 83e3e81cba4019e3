/*
 * Renders the pass request list: a header with a link to the staff section, two filter pills, and
 * a pull-to-refresh list of cards that opens a detail bottom sheet. PassRequestsListScreen reads
 * two item lists and a loading flag from model.repo, and the current filter from model. It derives
 * the visible list from these and sends filter changes and refreshes back through the model.
 * Tapping a card stores it in local state, which shows the sheet; dismissing or closing the sheet
 * clears that state and asks for a refresh. The helpers at the end map status codes to badge
 * colors and reformat dates for display.
 */
package pw.otk.lk2.feature.passrequest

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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.CreditCard
import androidx.compose.material.icons.outlined.Group
import androidx.compose.material.icons.outlined.Person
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import pw.otk.lk2.data.staff.PassRequestItem
import pw.otk.lk2.ui.theme.OTK

@Composable
fun PassRequestsListScreen(
    onSwipeToStaff: () -> Unit,
    model: PassRequestsListViewModel = hiltViewModel(),
) {
    // Keyed on Unit, so loadInitial runs once each time this screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { model.loadInitial() }
    // The list and loading state are collected from the repository held by the model, while the
    // filter comes from the model itself, so both sources drive recomposition.
    val active = model.repo.activeItems.collectAsState().value
    val all = model.repo.allItems.collectAsState().value
    val loading = model.repo.isLoading.collectAsState().value
    val filter = model.filter.collectAsState().value

    // The tapped item lives only in this composable's remembered state; null means no detail sheet
    // is shown.
    var selected by remember { mutableStateOf<PassRequestItem?>(null) }

    // The two filters read different sources: Active uses the repository's activeItems as given,
    // while Done scans allItems for the exact status string "done".
    val visible = when (filter) {
        PassRequestsListViewModel.Filter.Active -> active
        PassRequestsListViewModel.Filter.Done   -> all.filter { it.status == "done" }
    }

    Box(Modifier.fillMaxSize().background(OTK.bg)) {
        Column(Modifier.fillMaxSize()) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .padding(top = 16.dp, bottom = 14.dp),
            ) {
                Column(
                    Modifier.align(Alignment.Center),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        "РАЗДЕЛ",
                        fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
                        color = OTK.muted, letterSpacing = 1.2.sp,
                    )
                    Spacer(Modifier.height(3.dp))
                    Text(
                        "Заявки на пропуска",
                        fontSize = 18.sp, fontWeight = FontWeight.Bold,
                        color = OTK.ink, letterSpacing = (-0.5).sp,
                    )
                }
                // The staff link sits at CenterEnd of the same Box as the centered title, so the
                // title stays centered regardless of the link's width.
                Row(
                    Modifier.align(Alignment.CenterEnd).clickable(onClick = onSwipeToStaff),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("Сотрудники", fontSize = 12.sp, fontWeight = FontWeight.Medium, color = OTK.muted)
                    Spacer(Modifier.size(2.dp))
                    Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, null, Modifier.size(14.dp), tint = OTK.soft)
                }
            }
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .padding(bottom = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Each pill only reports the chosen filter to the model; the highlight changes
                // once the model's filter flow emits the new value.
                FilterPill(
                    text = "В работе",
                    selected = filter == PassRequestsListViewModel.Filter.Active,
                    onClick = { model.setFilter(PassRequestsListViewModel.Filter.Active) },
                )
                FilterPill(
                    text = "Выполненные",
                    selected = filter == PassRequestsListViewModel.Filter.Done,
                    onClick = { model.setFilter(PassRequestsListViewModel.Filter.Done) },
                )
            }

            // The refresh spinner is shown only while loading with at least one visible item.
            // During a load that starts with an empty list, no spinner is drawn and an empty
            // LazyColumn is rendered in place of the empty-state message.
            PullToRefreshBox(
                isRefreshing = loading && visible.isNotEmpty(),
                onRefresh = model::refresh,
                modifier = Modifier.fillMaxSize(),
            ) {
                // The empty message appears only when nothing is visible and no load is running,
                // so it does not flash while data is still arriving.
                if (visible.isEmpty() && !loading) {
                    EmptyPassRequestsState(filter)
                } else {
                    LazyColumn(
                        Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = 20.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Each card's click captures its own item into selected, which opens the
                        // sheet below.
                        items(visible) { item ->
                            PassRequestCard(item, onClick = { selected = item })
                        }
                    }
                }
            }
        }
    }

    // The sheet is composed only while an item is selected, so its state is created fresh each
    // time a card is opened.
    selected?.let { item ->
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // Swipe or outside-tap dismissal and the detail screen's onClose do the same two things:
        // clear the selection, then refresh, so changes made in the detail view show up in the
        // list.
        ModalBottomSheet(
            onDismissRequest = { selected = null; model.refresh() },
            sheetState = sheetState,
            shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
            containerColor = OTK.bg,
        ) {
            Box(Modifier.fillMaxSize().fillMaxHeight(0.95f)) {
                PassRequestDetailScreen(item, onClose = { selected = null; model.refresh() })
            }
        }
    }
}

/**
 * Draws a rounded filter chip. When selected it is filled with OTK.ink with white text and no
 * border; otherwise it is transparent with a 1 dp OTK.line border and ink text.
 */
@Composable
internal fun FilterPill(text: String, selected: Boolean, onClick: () -> Unit) {
    Box(
        Modifier
            .clip(CircleShape)
            .background(if (selected) OTK.ink else Color.Transparent)
            .border(if (selected) 0.dp else 1.dp, if (selected) Color.Transparent else OTK.line, CircleShape)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 7.dp),
    ) {
        Text(
            text,
            fontSize = 12.5.sp, fontWeight = FontWeight.Medium,
            color = if (selected) Color.White else OTK.ink,
        )
    }
}

/**
 * Draws one pass request card: number and employee count on the left with a colored status badge
 * on the right, then the due date, an optional creator name, and an optional comment of up to two
 * lines. The whole card reports taps through onClick.
 */
@Composable
internal fun PassRequestCard(item: PassRequestItem, onClick: () -> Unit) {
    // statusFg colors the status label text and statusBg fills the badge behind it.
    val (statusFg, statusBg) = passRequestStatusColors(item.status)
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(OTK.surface)
            .border(1.dp, OTK.line, RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(14.dp),
    ) {
        Row(verticalAlignment = Alignment.Top) {
            Column(Modifier.weight(1f)) {
                Text(
                    "Заявка №${item.id}",
                    fontSize = 14.5.sp, fontWeight = FontWeight.SemiBold,
                    color = OTK.ink, letterSpacing = (-0.2).sp,
                )
                Spacer(Modifier.height(4.dp))
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    Icon(Icons.Outlined.Group, null, Modifier.size(11.dp), tint = OTK.soft)
                    // The count is the size of the employees list, and the noun after it is
                    // whatever russianEmployeesPlural returns for that same n.
                    val n = item.employees.size
                    Text("$n ${russianEmployeesPlural(n)}", fontSize = 12.sp, color = OTK.muted)
                }
            }
            Spacer(Modifier.size(8.dp))
            Box(
                Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(statusBg)
                    .padding(horizontal = 8.dp, vertical = 4.dp),
            ) {
                Text(item.statusLabel, fontSize = 10.5.sp, fontWeight = FontWeight.SemiBold,
                    color = statusFg, letterSpacing = 0.3.sp)
            }
        }
        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.CalendarMonth, null, Modifier.size(11.dp), tint = OTK.soft)
                Text("До: ${formatDate(item.due_date)}", fontSize = 12.sp, color = OTK.muted)
            }
            // The creator row is skipped entirely when created_by_name is null, so the due date
            // then stands alone in the row.
            item.created_by_name?.let { name ->
                Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Outlined.Person, null, Modifier.size(11.dp), tint = OTK.soft)
                    Text(name, fontSize = 12.sp, color = OTK.muted, maxLines = 1)
                }
            }
        }
        // A comment that is null or empty adds neither the spacer nor the text, keeping the card
        // height unchanged.
        item.comment?.takeIf { it.isNotEmpty() }?.let { c ->
            Spacer(Modifier.height(8.dp))
            Text(c, fontSize = 12.sp, color = OTK.muted, maxLines = 2)
        }
    }
}

/**
 * Shows an icon and a message when the current filter has no items. Only the second line differs
 * by filter: for Active it points the user to the Сотрудники section, and for Done it says there
 * are no completed requests yet.
 */
@Composable
internal fun EmptyPassRequestsState(filter: PassRequestsListViewModel.Filter) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(start = 32.dp, top = 60.dp, end = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Icons.Outlined.CreditCard, null, Modifier.size(42.dp), tint = OTK.soft)
        Spacer(Modifier.height(14.dp))
        Text("Заявок нет", fontSize = 17.sp, fontWeight = FontWeight.SemiBold, color = OTK.ink)
        Spacer(Modifier.height(4.dp))
        Text(
            if (filter == PassRequestsListViewModel.Filter.Active)
                "Создайте заявку через раздел Сотрудники"
            else "Выполненных заявок пока нет",
            fontSize = 14.sp, color = OTK.muted, textAlign = TextAlign.Center,
        )
    }
}

/**
 * Returns a foreground and background pair for a status badge. Only "submitted" and "done" get
 * distinct colors; any other string, including an empty one, falls back to muted text on
 * surfaceAlt.
 */
fun passRequestStatusColors(status: String): Pair<Color, Color> = when (status) {
    "submitted" -> OTK.warnInk to OTK.warnSoft
    "done"      -> OTK.accentInk to OTK.accentSoft
    else        -> OTK.muted to OTK.surfaceAlt
}

/**
 * Converts a date string that begins with yyyy-MM-dd into dd.MM.yyyy. Only the first ten
 * characters are parsed, so a value with a trailing time part is still accepted.
 */
fun formatDate(raw: String?): String {
    // Null and empty input both display as a dash instead of being passed to the parser.
    if (raw.isNullOrEmpty()) return "—"
    // Any parse failure, such as a prefix in another layout, is caught here and the original raw
    // string is returned unchanged rather than throwing from composition.
    return runCatching {
        val d = LocalDate.parse(raw.take(10), DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        d.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
    }.getOrElse { raw }
}
