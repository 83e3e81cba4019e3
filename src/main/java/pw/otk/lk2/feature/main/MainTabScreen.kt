/*
 * Builds the main screen: a Scaffold whose bottom bar lists the tabs the view model allows, with a
 * body that fades between the screens of those tabs. The active tab and menu items come from
 * MainViewModel as Compose state. The visible tabs are derived from the menu items, and the shown
 * tab falls back to Home when the active one is hidden. The bar and the Home shortcuts call back
 * into the view model, and its updated state recomposes this screen. Home shortcuts record a
 * pending action before switching tab, and the target screens receive that same view model.
 */
package pw.otk.lk2.feature.main

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import pw.otk.lk2.data.auth.User
import pw.otk.lk2.feature.cars.CarsContainerScreen
import pw.otk.lk2.feature.home.HomeScreen
import pw.otk.lk2.feature.keys.KeysScreen
import pw.otk.lk2.feature.main.components.TabPlaceholder
import pw.otk.lk2.feature.staff.StaffContainerScreen
import pw.otk.lk2.feature.visitor.VisitorRequestsListScreen
import pw.otk.lk2.feature.work.WorkRequestsListScreen
import pw.otk.lk2.ui.theme.OTK

// Главный экран с нижними вкладками

@Composable
fun MainTabScreen(
    user: User,
    viewModel: MainViewModel = hiltViewModel()
) {
    // collectAsState makes this screen recompose whenever the view model changes the active tab,
    // whether from the bar or from a Home shortcut.
    val activeTab by viewModel.activeTab.collectAsState()
    val menuItems by viewModel.menuItems.collectAsState()
    // remember is keyed on menuItems, so the visible list is recomputed only when the menu
    // changes, not on every tab switch. A changed menu can drop the current tab, which the
    // fallback below handles.
    val visibleTabs = remember(menuItems) { viewModel.visibleTabs(menuItems) }
    // Если активная вкладка не входит в видимые, показываем Home
    val effectiveTab = if (activeTab in visibleTabs) activeTab else AppTab.Home

    // The bar gets effectiveTab, not activeTab, so the highlighted item always matches the shown
    // content.
    Scaffold(
        bottomBar = {
            BottomTabBar(
                tabs = visibleTabs,
                active = effectiveTab,
                onSelect = viewModel::selectTab
            )
        },
        containerColor = OTK.bg
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .background(OTK.bg)
        ) {
            // Content is keyed on effectiveTab, so a fallback to Home also fades. The lambda must
            // use tab, not effectiveTab, because the outgoing screen keeps composing with its old
            // value during the fade.
            AnimatedContent(
                targetState = effectiveTab,
                transitionSpec = { fadeIn() togetherWith fadeOut() },
                label = "tab-content"
            ) { tab ->
                when (tab) {
                    // Each shortcut calls requestAction before selectTab, so the pending action is
                    // already stored when the target tab's screen is composed.
                    AppTab.Home -> HomeScreen(
                        user = user,
                        onCreateCarEntry = {
                            viewModel.requestAction(MainViewModel.PendingAction.CreateCarRequest)
                            viewModel.selectTab(AppTab.Cars)
                        },
                        onShowVisitorForm = {
                            viewModel.requestAction(MainViewModel.PendingAction.CreateVisitor)
                            viewModel.selectTab(AppTab.Visitors)
                        },
                        onShowWorksForm = {
                            viewModel.requestAction(MainViewModel.PendingAction.CreateWork)
                            viewModel.selectTab(AppTab.Works)
                        },
                        onShowStaffForm = {
                            viewModel.requestAction(MainViewModel.PendingAction.CreateStaff)
                            viewModel.selectTab(AppTab.Staff)
                        },
                        onOpenKeys = { viewModel.selectTab(AppTab.Keys) }
                    )
                    // These screens get the same MainViewModel instance as this screen, so they
                    // share the tab state and the pending action set from Home.
                    AppTab.Cars -> CarsContainerScreen(model = viewModel)
                    AppTab.Works -> WorkRequestsListScreen(mainViewModel = viewModel)
                    AppTab.Visitors -> VisitorRequestsListScreen(mainViewModel = viewModel)
                    AppTab.Staff -> StaffContainerScreen(model = viewModel)
                    // Keys gets no view model and its shortcut records no action, so it only
                    // switches tab. Any tab without a dedicated branch shows a placeholder built
                    // from its label and filled icon.
                    AppTab.Keys -> KeysScreen()
                    else -> TabPlaceholder(title = tab.label, icon = tab.iconFilled)
                }
            }
        }
    }
}

// Нижняя навигация: Material3 NavigationBar с разделителем сверху
@Composable
private fun BottomTabBar(
    tabs: List<AppTab>,
    active: AppTab,
    onSelect: (AppTab) -> Unit
) {
    Column {
        // The divider sits above the bar in the Column and marks the bar's edge, since the bar has
        // zero tonal elevation.
        HorizontalDivider(color = OTK.line, thickness = 1.dp)
        NavigationBar(
            containerColor = OTK.bg,
            tonalElevation = 0.dp
        ) {
            // Items follow the order of visibleTabs. An empty list leaves only the divider and an
            // empty bar.
            tabs.forEach { tab ->
                val isActive = tab == active
                // The indicator colour is transparent, so selection shows only through the filled
                // icon, the ink colour and the semibold label. A click calls onSelect even when
                // the tab is already active.
                NavigationBarItem(
                    selected = isActive,
                    onClick = { onSelect(tab) },
                    icon = {
                        Icon(
                            imageVector = if (isActive) tab.iconFilled else tab.icon,
                            contentDescription = tab.label
                        )
                    },
                    label = { Text(tab.label, fontSize = 10.sp, fontWeight = if (isActive) FontWeight.SemiBold else FontWeight.Normal) },
                    alwaysShowLabel = true,
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = OTK.ink,
                        selectedTextColor = OTK.ink,
                        indicatorColor = Color.Transparent,
                        unselectedIconColor = OTK.soft,
                        unselectedTextColor = OTK.soft
                    )
                )
            }
        }
    }
}
