/*
 * Shows the employee list with counters, filter pills, selection and bulk actions, plus sheets for
 * the employee form and the pass request form. Employees and the loading flag come from the view
 * model's repo flows. The filter and the selected ids come from the view model, which also
 * computes the filtered list. Which sheet or dialog is open lives in local state: formMode for the
 * form, confirmAction for a bulk confirmation and passRequestEmployees for the request form.
 */
package pw.otk.lk2.feature.staff

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowLeft
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.CreditCard
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import pw.otk.lk2.data.staff.Employee
import pw.otk.lk2.feature.main.MainViewModel
import pw.otk.lk2.feature.passrequest.FilterPill
import pw.otk.lk2.feature.passrequest.PassRequestFormScreen
import pw.otk.lk2.feature.staff.components.StaffAvatar
import pw.otk.lk2.ui.theme.OTK

@Composable
fun StaffListScreen(
    onSwipeToRequests: () -> Unit,
    viewModel: StaffListViewModel = hiltViewModel(),
    mainViewModel: MainViewModel = hiltViewModel(),
) {
    // employees, filterState and selectedIds stay State objects rather than delegated values
    // because they are handed whole to the list item composables below.
    val employees = viewModel.repo.employees.collectAsState()
    val isLoading by viewModel.repo.isLoading.collectAsState()
    val filterState = viewModel.filter.collectAsState()
    val selectedIds = viewModel.selectedIds.collectAsState()
    val bulkError by viewModel.bulkError.collectAsState()

    // Null means the form sheet is closed; the header's add and a card's edit set it.
    val formMode = remember { mutableStateOf<StaffFormViewModel.Mode?>(null) }
    // The bulk action waiting for confirmation; null hides the dialog.
    var confirmAction by remember { mutableStateOf<StaffListViewModel.BulkAction?>(null) }
    // The employees to put in a pass request; a non-null list opens that form's sheet.
    var passRequestEmployees by remember { mutableStateOf<List<Employee>?>(null) }

    // The home quick action "Сотрудник" opens the create form once and is then consumed.
    val pendingAction by mainViewModel.pendingAction.collectAsState()
    // Keyed on pendingAction, so it runs each time the action changes; any action other than
    // CreateStaff is left alone.
    LaunchedEffect(pendingAction) {
        if (pendingAction == MainViewModel.PendingAction.CreateStaff) {
            formMode.value = StaffFormViewModel.Mode.Create
            mainViewModel.consumePendingAction()
        }
    }
    // Asks for the first load once per entry into composition.
    LaunchedEffect(Unit) { viewModel.loadInitial() }

    // Recomputed only when the employee list or the filter changes; a selection change reuses the
    // same list.
    val filtered = remember(employees.value, filterState.value) { viewModel.filtered(employees.value) }
    // False for an empty list, so the toggle reads "Выбрать все". With three visible employees all
    // selected it is true and reads "Снять выбор". Selected employees hidden by the filter do not
    // count.
    val allSelected = filtered.isNotEmpty() && filtered.all { selectedIds.value.contains(it.id) }

    Box(Modifier.fillMaxSize().background(OTK.bg)) {
        // The pull indicator shows only for a reload of a list that already has rows, not for the
        // first load of an empty list.
        PullToRefreshBox(
            isRefreshing = isLoading && employees.value.isNotEmpty(),
            onRefresh = viewModel::refresh,
            modifier = Modifier.fillMaxSize(),
        ) {
            LazyColumn(Modifier.fillMaxSize()) {
                // The fixed rows carry their own string keys, so the header, counters and filter
                // keep their place as employee rows change.
                item(key = "header") { StaffListHeaderItem(onSwipeToRequests, formMode) }
                item(key = "stats") { StaffListStatsItem(viewModel, employees) }
                item(key = "filter") { StaffListFilterItem(allSelected, filtered, viewModel, filterState) }
                // One row per filtered employee. The key and content-type functions are built over
                // the same filtered list, and the content-type source passed in is
                // StaffListNullContentType, which gives null for every item.
                items(
                    filtered.size,
                    key = StaffListItemKeyLambda(Employee::id, filtered),
                    contentType = StaffListItemContentTypeLambda(StaffListNullContentType, filtered),
                ) { i -> StaffListItemContent(filtered, viewModel, selectedIds, formMode)(this, i) }
                item(key = "spacer") { StaffListSpacerItem(selectedIds) }
            }
        }
        // The bulk bar shows only while something is selected and sits over the bottom edge of the
        // list.
        if (selectedIds.value.isNotEmpty()) {
            BulkBar(
                count = selectedIds.value.size,
                onClear = viewModel::clearSelection,
                onAction = { action ->
                    if (action == StaffListViewModel.BulkAction.PassRequest) {
                        passRequestEmployees = viewModel.selectedEmployees()
                    } else {
                        confirmAction = action
                    }
                },
                modifier = Modifier.align(Alignment.BottomCenter),
            )
        }
    }

    confirmAction?.let { action ->
        val n = selectedIds.value.size
        // Confirming closes the dialog before running the action on the view model.
        AlertDialog(
            onDismissRequest = { confirmAction = null },
            title = { Text("${action.label}?") },
            text = { Text("Выбрано: $n ${russianEmployeesPlural(n)}") },
            confirmButton = {
                TextButton(onClick = { confirmAction = null; viewModel.executeBulk(action) }) {
                    Text(action.confirmLabel, color = if (action.isDanger) OTK.danger else OTK.ink)
                }
            },
            dismissButton = { TextButton(onClick = { confirmAction = null }) { Text("Отмена") } },
        )
    }

    // Stays open until clearBulkError resets the error, whether the dialog is dismissed or
    // confirmed.
    if (bulkError != null) {
        AlertDialog(
            onDismissRequest = viewModel::clearBulkError,
            title = { Text("Ошибка") },
            text = { Text(bulkError ?: "") },
            confirmButton = { TextButton(onClick = viewModel::clearBulkError) { Text("OK") } },
        )
    }

    // The sheet opens fully and the form takes 95% of its height; closing the form or the sheet
    // sets formMode back to null.
    formMode.value?.let { mode ->
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(
            onDismissRequest = { formMode.value = null },
            sheetState = sheetState,
            shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
            containerColor = OTK.bg,
        ) {
            Box(Modifier.fillMaxSize().fillMaxHeight(0.95f)) {
                StaffFormScreen(mode, onClose = { formMode.value = null })
            }
        }
    }

    // After a successful request the sheet closes and the selection is cleared; a plain close
    // keeps the selection.
    passRequestEmployees?.let { list ->
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(
            onDismissRequest = { passRequestEmployees = null },
            sheetState = sheetState,
            shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
            containerColor = OTK.bg,
        ) {
            Box(Modifier.fillMaxSize().fillMaxHeight(0.95f)) {
                PassRequestFormScreen(
                    employees = list,
                    onClose = { passRequestEmployees = null },
                    onSuccess = { passRequestEmployees = null; viewModel.clearSelection() },
                )
            }
        }
    }
}

/** Section title with the link back to pass requests and the add button. */
@Composable
internal fun Header(modifier: Modifier, onSwipeToRequests: () -> Unit, onAdd: () -> Unit) {
    // A Box with three aligned children keeps the title centred whatever the widths of the link
    // and the button.
    Box(modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
        // The whole left group, arrow and label together, is the tap target for going back to
        // requests.
        Row(
            Modifier.align(Alignment.CenterStart).clickable(onClick = onSwipeToRequests),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.AutoMirrored.Outlined.KeyboardArrowLeft, null, Modifier.size(14.dp), tint = OTK.soft)
            Spacer(Modifier.size(2.dp))
            Text("Заявки", fontSize = 12.sp, fontWeight = FontWeight.Medium, color = OTK.muted)
        }
        Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
            Text("РАЗДЕЛ", fontSize = 11.sp, fontWeight = FontWeight.SemiBold, color = OTK.muted, letterSpacing = 1.2.sp)
            Spacer(Modifier.height(3.dp))
            Text("Сотрудники", fontSize = 18.sp, fontWeight = FontWeight.Bold, color = OTK.ink, letterSpacing = (-0.5).sp)
        }
        Box(
            Modifier
                .align(Alignment.CenterEnd)
                .size(38.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(OTK.ink)
                .clickable(onClick = onAdd),
            contentAlignment = Alignment.Center,
        ) { Icon(Icons.Outlined.Add, "Добавить сотрудника", Modifier.size(18.dp), tint = Color.White) }
    }
}

/** Counters: all employees, active and dismissed. */
@Composable
internal fun StatsStrip(total: Int, active: Int, dismissed: Int, modifier: Modifier) {
    // Three equal-weight cells separated by 1 dp dividers.
    Row(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(OTK.surface)
            .border(1.dp, OTK.line, RoundedCornerShape(14.dp))
            .padding(vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        StatCell("Всего", total, Modifier.weight(1f))
        Box(Modifier.width(1.dp).height(32.dp).background(OTK.line))
        StatCell("Активных", active, Modifier.weight(1f))
        Box(Modifier.width(1.dp).height(32.dp).background(OTK.line))
        StatCell("Уволенных", dismissed, Modifier.weight(1f))
    }
}

@Composable
private fun StatCell(title: String, value: Int, modifier: Modifier) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value.toString(), color = OTK.ink, fontSize = 22.sp, fontWeight = FontWeight.SemiBold, fontFamily = FontFamily.Monospace, letterSpacing = (-0.5).sp)
        Spacer(Modifier.height(2.dp))
        Text(title, color = OTK.muted, fontSize = 11.sp)
    }
}

/** Filter pills and the select-all toggle, which is enabled only when rows are visible. */
@Composable
internal fun FilterRow(
    filter: StaffListViewModel.Filter,
    allSelected: Boolean,
    hasVisible: Boolean,
    onFilterChange: (StaffListViewModel.Filter) -> Unit,
    onSelectAll: () -> Unit,
    modifier: Modifier,
) {
    // Each pill reports its own filter, and the spacer pushes the select-all text to the far end.
    Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        FilterPill("Все", filter == StaffListViewModel.Filter.All) { onFilterChange(StaffListViewModel.Filter.All) }
        FilterPill("Активные", filter == StaffListViewModel.Filter.Active) { onFilterChange(StaffListViewModel.Filter.Active) }
        FilterPill("Уволенные", filter == StaffListViewModel.Filter.Fired) { onFilterChange(StaffListViewModel.Filter.Fired) }
        Spacer(Modifier.weight(1f))
        // Disabled and dimmed when no rows are visible; the label flips with allSelected.
        Text(
            if (allSelected) "Снять выбор" else "Выбрать все",
            Modifier.clickable(enabled = hasVisible, onClick = onSelectAll),
            fontSize = 12.5.sp, fontWeight = FontWeight.Medium,
            color = if (hasVisible) OTK.ink else OTK.soft,
        )
    }
}

/** One employee: the check box toggles the selection, the rest of the card opens the edit form. */
@Composable
internal fun EmployeeCard(
    employee: Employee,
    selected: Boolean,
    onToggleSelect: () -> Unit,
    onEdit: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The border turns ink when the card is selected. The whole card is clickable for editing, and
    // the check box handles its own taps, so toggling it does not open the form.
    Row(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(OTK.surface)
            .border(1.dp, if (selected) OTK.ink else OTK.line, RoundedCornerShape(14.dp))
            .clickable(onClick = onEdit)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(22.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(if (selected) OTK.ink else Color.Transparent)
                .border(1.dp, if (selected) OTK.ink else OTK.lineStrong, RoundedCornerShape(6.dp))
                .toggleable(value = selected, role = Role.Checkbox, onValueChange = { onToggleSelect() }),
            contentAlignment = Alignment.Center,
        ) {
            if (selected) Icon(Icons.Outlined.Check, null, Modifier.size(14.dp), tint = Color.White)
        }
        Spacer(Modifier.width(12.dp))
        StaffAvatar(employee)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(employee.fullName, fontSize = 14.5.sp, fontWeight = FontWeight.SemiBold, color = if (employee.isDismissed) OTK.muted else OTK.ink, maxLines = 2)
            // Only the non-null parts are joined. Example: company "Альфа", no department and tab
            // number 12 give "Альфа · таб. № 12"; with all three null the line is left out.
            val details = listOfNotNull(employee.company_name, employee.department_name, employee.tab_number?.let { "таб. № $it" })
            if (details.isNotEmpty()) {
                Spacer(Modifier.height(2.dp))
                Text(details.joinToString(" · "), fontSize = 12.sp, color = OTK.muted, maxLines = 1)
            }
        }
        Spacer(Modifier.width(8.dp))
        // A dismissed employee shows a badge in place of the pass count.
        if (employee.isDismissed) {
            Box(Modifier.clip(RoundedCornerShape(6.dp)).background(OTK.dangerSoft).padding(horizontal = 8.dp, vertical = 4.dp)) {
                Text("Уволен", fontSize = 10.5.sp, fontWeight = FontWeight.SemiBold, color = OTK.danger)
            }
        } else {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                Icon(Icons.Outlined.CreditCard, null, Modifier.size(12.dp), tint = OTK.soft)
                Text(employee.passes_count.toString(), fontSize = 12.sp, color = OTK.muted)
            }
        }
    }
}

/** Bottom bar over the list while employees are selected: the count and the bulk actions. */
@Composable
private fun BulkBar(
    count: Int,
    onClear: () -> Unit,
    onAction: (StaffListViewModel.BulkAction) -> Unit,
    modifier: Modifier,
) {
    // The first padding leaves a margin around the bar before the clip and background; the second
    // pads inside it.
    Column(
        modifier
            .fillMaxWidth()
            .padding(12.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(OTK.ink)
            .padding(vertical = 12.dp),
    ) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The word after the count comes from russianEmployeesPlural(count).
            Text("Выбрано: $count ${russianEmployeesPlural(count)}", Modifier.weight(1f), color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Text("Отменить", Modifier.clickable(onClick = onClear), color = Color.White.copy(alpha = 0.7f), fontSize = 13.sp)
        }
        Spacer(Modifier.height(10.dp))
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // One button per BulkAction entry, in declaration order; danger actions get the danger
            // background with white text.
            StaffListViewModel.BulkAction.entries.forEach { action ->
                Box(
                    Modifier
                        .clip(RoundedCornerShape(10.dp))
                        .background(if (action.isDanger) OTK.danger else Color.White)
                        .clickable { onAction(action) }
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                ) {
                    Text(action.label, fontSize = 13.sp, fontWeight = FontWeight.Medium, color = if (action.isDanger) Color.White else OTK.ink)
                }
            }
        }
    }
}
