package pw.otk.lk2.feature.cars

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import kotlinx.coroutines.launch
import pw.otk.lk2.data.cars.EntryRequest
import pw.otk.lk2.data.cars.Vehicle
import pw.otk.lk2.feature.cars.details.CarDetailsScreen
import pw.otk.lk2.feature.cars.form.CarRequestFormScreen
import pw.otk.lk2.feature.cars.form.CarRequestFormViewModel
import pw.otk.lk2.feature.cars.vehicleform.VehicleFormScreen
import pw.otk.lk2.feature.cars.vehicleform.VehicleFormViewModel
import pw.otk.lk2.feature.main.MainViewModel
import pw.otk.lk2.ui.theme.OTK

/**
 * Hosts the Cars tab and picks the layout from the menu items:
 *   - Both "vehicles" and "entry-requests" → HorizontalPager with the
 *     vehicles page and the entry-requests page.
 *   - Only "vehicles" → single vehicle list.
 *   - Otherwise → entry-request list with FAB.
 *
 * Entry-request rows open the [CarDetailsScreen] sheet; vehicle rows open
 * the vehicle form in Edit mode.
 */
@Composable
fun CarsContainerScreen(
    model: MainViewModel = hiltViewModel(),
) {
    val items by model.menuItems.collectAsState()
    // The id set is rebuilt only when the menu list changes. The two checks below compare ids
    // against fixed strings.
    val menuIds = remember(items) { items.mapTo(HashSet()) { it.id } }
    val showCarRequests = menuIds.contains("entry-requests")
    val showPermanentCars = menuIds.contains("vehicles")

    // Which entry-request form is open, if any.
    val carRequestFormMode = remember { mutableStateOf<CarRequestFormViewModel.Mode?>(null) }
    // Entry request shown in the details sheet, if any.
    val detailRequest = remember { mutableStateOf<EntryRequest?>(null) }
    // Null means the vehicle form sheet is closed; Create or Edit opens it.
    val vehicleFormMode = remember { mutableStateOf<VehicleFormViewModel.Mode?>(null) }

    val openCreateEntryForm: () -> Unit = { carRequestFormMode.value = CarRequestFormViewModel.Mode.Create }
    val openDetails: (EntryRequest) -> Unit = { detailRequest.value = it }
    val openEditVehicle: (Vehicle) -> Unit = {
        vehicleFormMode.value = VehicleFormViewModel.Mode.Edit(it)
    }
    val openCreateVehicle: () -> Unit = {
        vehicleFormMode.value = VehicleFormViewModel.Mode.Create
    }

    // A pending "create car request" action opens the form once and is
    // then consumed.
    val pendingAction by model.pendingAction.collectAsState()
    LaunchedEffect(pendingAction) {
        // Only CreateCarRequest is handled and consumed here; any other pending action is left in
        // place.
        if (pendingAction == MainViewModel.PendingAction.CreateCarRequest) {
            carRequestFormMode.value = CarRequestFormViewModel.Mode.Create
            model.consumePendingAction()
        }
    }
    // A pending entry-request id is resolved to an EntryRequest, consumed
    // and opened in the details sheet.
    val entryListVM: EntryRequestsListViewModel = hiltViewModel()
    val pendingOpenId by model.pendingOpenEntryRequestId.collectAsState()
    LaunchedEffect(pendingOpenId) {
        // Consuming changes this effect's key and cancels it, so the id is consumed only once it
        // is resolved; it is dropped even when no request matches, and nothing retries.
        val id = pendingOpenId ?: return@LaunchedEffect
        val match = entryListVM.resolveById(id)
        model.consumePendingOpenEntryRequest()
        if (match != null) detailRequest.value = match
    }

    // The Box lets each FAB align to BottomEnd on top of the full-size list.
    Box(modifier = Modifier.fillMaxSize().background(OTK.bg)) {
        when {
            showPermanentCars && showCarRequests -> {
                // Both: HorizontalPager, starting on the entry-requests page.
                val pagerState = rememberPagerState(initialPage = 1, pageCount = { 2 })
                // animateScrollToPage suspends, so the tab callbacks launch it in a scope tied to
                // this composition.
                val scope = rememberCoroutineScope()
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier.fillMaxSize(),
                ) { page ->
                    when (page) {
                        0 -> PermanentVehiclesListScreen(
                            expanded = true,
                            onSwipeToRequests = { scope.launch { pagerState.animateScrollToPage(1) } },
                            onEditVehicle = openEditVehicle,
                        )
                        else -> EntryRequestsListScreen(
                            isWide = true,
                            onSwipeToList = { scope.launch { pagerState.animateScrollToPage(0) } },
                            onOpenRequest = openDetails,
                        )
                    }
                }
                // Context-aware FAB: a new entry request on the requests page;
                // on the vehicles page the FAB only appears for users who can
                // manage vehicles.
                when {
                    // The FAB follows currentPage, which can change during a swipe before the
                    // pager settles.
                    pagerState.currentPage == 1 -> Fab(
                        label = "Новая заявка",
                        onClick = openCreateEntryForm,
                        modifier = Modifier.align(Alignment.BottomEnd),
                    )
                    // Without vehicle rights nothing matches on page 0, so the vehicles page shows
                    // no FAB at all.
                    pagerState.currentPage == 0 && model.canManageVehicles -> VehicleFab(
                        onClick = openCreateVehicle,
                        modifier = Modifier.align(Alignment.BottomEnd),
                    )
                }
            }
            showPermanentCars -> {
                PermanentVehiclesListScreen(
                    expanded = false,
                    onSwipeToRequests = {},
                    onEditVehicle = openEditVehicle,
                )
                // Same gate as on the pager: the FAB shows only for users
                // who can manage vehicles.
                if (model.canManageVehicles) {
                    VehicleFab(
                        onClick = openCreateVehicle,
                        modifier = Modifier.align(Alignment.BottomEnd),
                    )
                }
            }
            else -> {
                // Entry requests only; also the fallback when neither
                // module is present.
                EntryRequestsListScreen(
                    isWide = false,
                    onSwipeToList = {},
                    onOpenRequest = openDetails,
                )
                // No rights check here: the create-request FAB is always shown in this branch, and
                // the vehicle FAB is the only gated one.
                Fab(
                    label = "Новая заявка",
                    onClick = openCreateEntryForm,
                    modifier = Modifier.align(Alignment.BottomEnd),
                )
            }
        }
    }

    // Details bottom sheet.
    detailRequest.value?.let { req ->
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // Each sheet is composed only while its state is non-null; dismissing it resets that state
        // to null.
        ModalBottomSheet(
            onDismissRequest = { detailRequest.value = null },
            sheetState = sheetState,
            shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
            containerColor = OTK.bg,
        ) {
            Box(modifier = Modifier.fillMaxSize().fillMaxHeight(0.95f)) {
                // onEdit clears the details request and sets the form mode in the same callback,
                // so the details sheet closes and the form sheet opens in its place.
                CarDetailsScreen(
                    initialRequest = req,
                    onClose = { detailRequest.value = null },
                    onEdit = { editing ->
                        // Close details, then open the form in Edit mode.
                        detailRequest.value = null
                        carRequestFormMode.value = CarRequestFormViewModel.Mode.Edit(editing)
                    },
                )
            }
        }
    }

    // Create / edit entry-request form.
    carRequestFormMode.value?.let { mode ->
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(
            onDismissRequest = { carRequestFormMode.value = null },
            sheetState = sheetState,
            shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
            containerColor = OTK.bg,
        ) {
            Box(modifier = Modifier.fillMaxSize().fillMaxHeight(0.95f)) {
                CarRequestFormScreen(
                    mode = mode,
                    onClose = { carRequestFormMode.value = null },
                )
            }
        }
    }

    // Create / update permanent vehicle form.
    vehicleFormMode.value?.let { mode ->
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(
            onDismissRequest = { vehicleFormMode.value = null },
            sheetState = sheetState,
            shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
            containerColor = OTK.bg,
        ) {
            Box(modifier = Modifier.fillMaxSize().fillMaxHeight(0.95f)) {
                VehicleFormScreen(
                    mode = mode,
                    onClose = { vehicleFormMode.value = null },
                )
            }
        }
    }
}

@Composable
private fun Fab(label: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The outer padding comes before clip and clickable, so the 20dp margin is not tappable. The
    // inner padding comes after, so the space around the icon and label is.
    Row(
        modifier = modifier
            .padding(end = 20.dp, bottom = 20.dp)
            .height(54.dp)
            .clip(RoundedCornerShape(27.dp))
            .background(OTK.ink)
            .clickable(onClick = onClick)
            .padding(start = 16.dp, end = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description because the label next to it names the action.
        Icon(Icons.Outlined.Add, null, modifier = Modifier.size(20.dp), tint = Color.White)
        Text(
            label,
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = (-0.2).sp,
        )
    }
}

/**
 * This is the vehicle FAB: the same pill as Fab, with a fixed label.
 */
@Composable
private fun VehicleFab(onClick: () -> Unit, modifier: Modifier = Modifier) =
    Fab("Добавить авто", onClick, modifier)
