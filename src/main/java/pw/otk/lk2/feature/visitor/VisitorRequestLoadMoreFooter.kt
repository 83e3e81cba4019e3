/*
 * Draws the footer row of a lazy list through a callable class: each composition reads the shared
 * loading flag and shows either a small progress indicator or a tappable label. Tapping the label
 * only calls the view model's loadMoreArrived. This class never sets the flag, so the footer
 * switches to the spinner only when that State changes.
 */
package pw.otk.lk2.feature.visitor

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import pw.otk.lk2.ui.theme.OTK

// Footer of the arrived list: a spinner while the next page loads, otherwise a "load more" link.
internal class VisitorRequestLoadMoreFooter(
    private val vm: VisitorRequestsListViewModel,
    private val isLoadingArrived: State<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Box(
            Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Reading value during composition subscribes this footer to the flag, so it
            // recomposes whenever the flag flips.
            if (isLoadingArrived.value) {
                CircularProgressIndicator(
                    Modifier.size(20.dp),
                    color = OTK.ink,
                )
            } else {
                // The label exists only while no load is running, so a further load cannot be
                // requested from this footer until the flag clears.
                Text(
                    "Загрузить ещё",
                    color = OTK.ink,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.clickable { vm.loadMoreArrived() },
                )
            }
        }
    }
}
