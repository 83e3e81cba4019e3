/*
 * Draws the tab switcher in a lazy list item; the two counts are fixed at construction, while the
 * selected tab is read from tabDelegate and changes go to setTab.
 */
package pw.otk.lk2.feature.cars

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue

class TabSwitcherItem(
    private val activeCount: Int,
    private val archiveCount: Int,
    private val viewModel: EntryRequestsListViewModel,
    private val tabDelegate: State<EntryRequestsListViewModel.Tab>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val tab: EntryRequestsListViewModel.Tab by tabDelegate

        TabSwitcher(activeCount, archiveCount, tab, viewModel::setTab)
    }
}
