/*
 * Renders the work request at a given index as a card, and the index must lie within items. A
 * click stores that request in the shared detailItem state, which the detail sheet clears on back
 * or change.
 */
package pw.otk.lk2.feature.work

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import pw.otk.lk2.data.work.WorkRequest

internal class WorkRequestItem(
    private val items: List<WorkRequest>,
    private val detailItem: MutableState<WorkRequest?>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val request = items[index]
        WorkCard(
            request = request,
            onClick = { detailItem.value = request },
        )
    }
}
