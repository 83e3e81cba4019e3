/*
 * Shows two swipeable pages, pass requests at index 0 and the staff list at index 1, opening on
 * the staff list. Each page gets a callback that animates the pager to the other page, and the
 * view model's pending action can also force the staff page.
 */
package pw.otk.lk2.feature.staff

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import kotlinx.coroutines.launch
import pw.otk.lk2.feature.main.MainViewModel
import pw.otk.lk2.feature.passrequest.PassRequestsListScreen
import pw.otk.lk2.ui.theme.OTK

@Composable
fun StaffContainerScreen(
    model: MainViewModel = hiltViewModel(),
) {
    // The page count is fixed at 2, so only indexes 0 and 1 exist.
    val pagerState = rememberPagerState(initialPage = 1, pageCount = { 2 })
    val scope = rememberCoroutineScope()
    val pendingAction by model.pendingAction.collectAsState()
    // Re-runs whenever pendingAction changes. Only CreateStaff scrolls to page 1; other values
    // leave the pager where it is.
    LaunchedEffect(pendingAction) {
        if (pendingAction == MainViewModel.PendingAction.CreateStaff)
            scope.launch { pagerState.animateScrollToPage(1) }
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(OTK.bg),
        contentAlignment = Alignment.TopStart
    ) {
        HorizontalPager(modifier = Modifier.fillMaxSize(), state = pagerState) { page ->
            when (page) {
                // With two pages, the else branch below always means page 1.
                0 -> PassRequestsListScreen(
                    onSwipeToStaff = {
                        scope.launch { pagerState.animateScrollToPage(1) }
                    }
                )
                else -> StaffListScreen(
                    onSwipeToRequests = {
                        scope.launch { pagerState.animateScrollToPage(0) }
                    }
                )
            }
        }
    }
}
