/*
 * Shows a searchable, pull-to-refresh list of permanent vehicles. Vehicles and the loading flag
 * come from the view model's repo, and the search text comes from the view model. All three are
 * collected as Compose state, so each emission recomposes the screen. The list loads once on entry
 * and filters in memory. The lazy list always shows a counter, a search field and a bottom spacer.
 * Between them it shows a loading row, an empty state or the vehicle rows.
 */
package pw.otk.lk2.feature.cars

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.DirectionsCar
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.collectAsState
import androidx.hilt.navigation.compose.hiltViewModel
import pw.otk.lk2.data.cars.Vehicle
import pw.otk.lk2.feature.cars.components.VehicleRow
import pw.otk.lk2.ui.theme.OTK

@Composable
fun PermanentVehiclesListScreen(
    expanded: Boolean,
    onSwipeToRequests: () -> Unit,
    onEditVehicle: (Vehicle) -> Unit,
    viewModel: PermanentVehiclesListViewModel = hiltViewModel(),
) {
    val vehicles by viewModel.repo.vehicles.collectAsState()
    val isLoading by viewModel.repo.isLoading.collectAsState()
    val searchText by viewModel.searchText.collectAsState()

    // Keyed on Unit, this runs load() once when the screen enters composition, not on every
    // recomposition. It runs again only if the screen leaves composition and comes back.
    LaunchedEffect(Unit) { viewModel.load() }

    // Keyed on both vehicles and searchText, so the filter reruns only when the list or the query
    // changes. Example: query "Ab" becomes "ab" and matches plate "XAB12" and brand "Abarth".
    val filtered = remember(vehicles, searchText) {
        if (searchText.isEmpty()) {
            vehicles
        } else {
            // The query is lowercased once here, while each field is lowercased per vehicle, so
            // matching ignores case on both sides.
            val query = searchText.lowercase()
            vehicles.filter {
                // A null brand or model yields null, which never equals true, so that field simply
                // fails to match.
                it.license_plate.lowercase().contains(query) ||
                    it.brand?.lowercase()?.contains(query) == true ||
                    it.model?.lowercase()?.contains(query) == true
            }
        }
    }

    Column(modifier = Modifier.fillMaxSize().background(OTK.bg)) {
        // Header: section title, with a link to requests when expanded
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(top = 16.dp, bottom = 16.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // The title block sits in the centre when expanded, leaving the end side free for the
            // requests link. Otherwise it hugs the start edge.
            Column(
                modifier = Modifier.align(
                    if (expanded) Alignment.Center else Alignment.CenterStart,
                ),
                horizontalAlignment = if (expanded) Alignment.CenterHorizontally else Alignment.Start,
            ) {
                Text(
                    "РАЗДЕЛ",
                    color = OTK.muted,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 1.2.sp,
                )
                Spacer(Modifier.height(3.dp))
                Text(
                    "Список автомобилей",
                    color = OTK.ink,
                    fontSize = if (expanded) 18.sp else 22.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = (-0.5).sp,
                )
            }
            // The requests link is drawn only in the expanded layout, so onSwipeToRequests can be
            // triggered from here only then.
            if (expanded) {
                Row(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .clickable(onClick = onSwipeToRequests),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    Text(
                        "Заявки",
                        color = OTK.muted,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                    )
                    Spacer(Modifier.width(2.dp))
                    Icon(
                        imageVector = Icons.AutoMirrored.Outlined.KeyboardArrowRight,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = OTK.soft,
                    )
                }
            }
        }

        // Refreshing is reported only when rows exist, so the pull indicator and LoadingRow never
        // appear together. A pull gesture calls the same load() as the first entry.
        PullToRefreshBox(
            isRefreshing = isLoading && filtered.isNotEmpty(),
            onRefresh = { viewModel.load() },
            modifier = Modifier.fillMaxSize(),
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 20.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The counter uses the unfiltered list, so it shows the total count. With 5
                // vehicles and 2 matches it still reads 5.
                item(key = "counter") { counterItem(vehicles) }
                // Fixed string keys keep these items' identity stable while the middle section
                // switches between loading, empty and rows.
                item(key = "search") { searchItem(viewModel, searchText) }

                when {
                    // The loading item shows only while no rows match; a reload keeps the rows under
                    // the pull indicator. Vehicle rows are keyed by id, and LazyColumn rejects
                    // duplicate keys, so ids must be unique.
                    isLoading && filtered.isEmpty() -> item(key = "loading") { LoadingRow() }
                    // This is reached when loading has finished, or never started, and nothing
                    // matches.
                    filtered.isEmpty() -> item(key = "empty") { emptyItem(searchText) }
                    else -> items(filtered, key = { it.id }) { vehicle ->
                        vehicleItem(vehicle, viewModel, onEditVehicle)
                    }
                }

                // Adds 96 dp of scroll room after the last item.
                item(key = "bottom-spacer") { bottomSpacerItem() }
            }
        }
    }
}

@Composable
private fun counterItem(vehicles: List<Vehicle>) {
    Text("Автомобилей: ${vehicles.size}", color = OTK.muted, fontSize = 12.sp, fontWeight = FontWeight.Medium)
}

@Composable
private fun searchItem(viewModel: PermanentVehiclesListViewModel, searchText: String) {
    // Each edit goes through setSearch into searchText, which re-keys the filter in the screen
    // above.
    SearchField(searchText, viewModel::setSearch, "Номер, марка, модель")
}

@Composable
private fun emptyItem(searchText: String) {
    // An empty query means the list itself is empty. Any other query means the filter removed
    // every vehicle.
    if (searchText.isEmpty()) {
        EmptyState("Нет автомобилей", "Постоянные автомобили арендатора\nпоявятся здесь", Icons.Outlined.DirectionsCar)
    } else {
        EmptyState("Ничего не найдено", "Измените запрос поиска", Icons.Outlined.Search)
    }
}

@Composable
private fun vehicleItem(vehicle: Vehicle, viewModel: PermanentVehiclesListViewModel, onEditVehicle: (Vehicle) -> Unit) {
    // The row stays clickable either way. canManageVehicles is checked at tap time, and when it is
    // false the tap does nothing.
    VehicleRow(vehicle, onClick = { if (viewModel.canManageVehicles) onEditVehicle(vehicle) })
}

@Composable
private fun bottomSpacerItem() {
    Spacer(Modifier.height(96.dp))
}
