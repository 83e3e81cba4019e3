package pw.otk.lk2.feature.visitor

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import pw.otk.lk2.data.visitor.VisitorRequest

// Renders one request card; clicking it opens the form in edit mode for that request.
internal class VisitorRequestsItemContent(
    private val requests: List<VisitorRequest>,
    private val formMode: MutableState<VisitorRequestFormViewModel.Mode?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val r = requests[index]
        // remember(r) keeps one lambda per request, so VisitorCard gets the same onClick across
        // recompositions. A different request at this index gets a fresh lambda that captures it.
        val onClick = remember(r) { { formMode.value = VisitorRequestFormViewModel.Mode.Edit(r) } }
        VisitorCard(
            r,
            onClick = onClick,
        )
    }
}
