package pw.otk.lk2.feature.cars

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import pw.otk.lk2.data.cars.EntryRequest
import pw.otk.lk2.feature.cars.components.CarRequestRow

class RequestItemContent(
    private val items: List<EntryRequest>,
    private val onOpenRequest: (EntryRequest) -> Unit,
    private val tabDelegate: State<EntryRequestsListViewModel.Tab>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index is the row index and must lie within items.
        val request = items[index]
        val tab: EntryRequestsListViewModel.Tab by tabDelegate

        // Only the Archive tab shows the visit year (and never «Сегодня» or «Завтра»). The click
        // handler passes the request read at this index.
        CarRequestRow(request, showYear = tab == EntryRequestsListViewModel.Tab.Archive) {
            onOpenRequest(request)
        }
    }
}
