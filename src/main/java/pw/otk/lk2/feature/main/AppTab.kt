/*
 * A fixed set of main-screen tabs, each pairing a label with an outlined icon and a filled icon.
 * MainViewModel.visibleTabs filters AppTab.entries, so the declaration order here is the order in
 * which visible tabs appear. Reordering the constants reorders the tabs. Whether a tab is shown
 * depends on server menu ids checked in visibleTabs, not on anything stored here.
 */
package pw.otk.lk2.feature.main

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AssignmentInd as FilledAssignmentInd
import androidx.compose.material.icons.filled.Build as FilledBuild
import androidx.compose.material.icons.filled.CreditCard as FilledCreditCard
import androidx.compose.material.icons.filled.DirectionsCar as FilledDirectionsCar
import androidx.compose.material.icons.filled.Home as FilledHome
import androidx.compose.material.icons.filled.People as FilledPeople
import androidx.compose.material.icons.filled.VpnKey as FilledVpnKey
import androidx.compose.material.icons.outlined.AssignmentInd
import androidx.compose.material.icons.outlined.Build
import androidx.compose.material.icons.outlined.CreditCard
import androidx.compose.material.icons.outlined.DirectionsCar
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.People
import androidx.compose.material.icons.outlined.VpnKey
import androidx.compose.ui.graphics.vector.ImageVector

enum class AppTab(
    val label: String,
    val icon: ImageVector,
    val iconFilled: ImageVector,
) {
    /**
     * Home is the one tab that visibleTabs always keeps, including when the server menu is empty.
     */
    Home(
        label = "Главная",
        icon = Icons.Outlined.Home,
        iconFilled = Icons.Filled.FilledHome,
    ),
    Cars(
        label = "Авто",
        icon = Icons.Outlined.DirectionsCar,
        iconFilled = Icons.Filled.FilledDirectionsCar,
    ),
    Staff(
        label = "Сотрудники",
        icon = Icons.Outlined.People,
        iconFilled = Icons.Filled.FilledPeople,
    ),
    Visitors(
        label = "Посетители",
        icon = Icons.Outlined.AssignmentInd,
        iconFilled = Icons.Filled.FilledAssignmentInd,
    ),
    Works(
        label = "Работы",
        icon = Icons.Outlined.Build,
        iconFilled = Icons.Filled.FilledBuild,
    ),
    Keys(
        label = "Ключи",
        icon = Icons.Outlined.VpnKey,
        iconFilled = Icons.Filled.FilledVpnKey,
    ),
    Pass(
        label = "Пропуска",
        icon = Icons.Outlined.CreditCard,
        iconFilled = Icons.Filled.FilledCreditCard,
    ),
}
