/*
 * Shows one work request's detail screen filling a column-scoped container, and closes it by
 * clearing the shared detailItem state. Going back only clears that state, while a reported change
 * also clears it and then calls viewModel.refresh, so the list reloads after the request is
 * edited.
 */
package pw.otk.lk2.feature.work

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import pw.otk.lk2.data.work.WorkRequest

internal class WorkRequestDetailSheet(
    private val request: WorkRequest,
    private val viewModel: WorkRequestsListViewModel,
    private val detailItem: MutableState<WorkRequest?>,
) {

    @Composable
    operator fun invoke(scope: ColumnScope) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .fillMaxHeight(0.95f),
            contentAlignment = Alignment.TopStart,
        ) {
            WorkRequestDetailScreen(
                request = request,
                onBack = { detailItem.value = null },
                onChanged = {
                    detailItem.value = null
                    viewModel.refresh()
                },
            )
        }
    }
}
