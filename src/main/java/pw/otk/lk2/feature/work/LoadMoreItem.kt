/*
 * Draws the trailing row of a lazy list as a centered, padded box holding either a small progress
 * spinner or a text label whose click asks the view model for more items. The choice is read from
 * the shared isLoadingDone state on each recomposition, so when the view model flips that state
 * the row swaps its content without any call from here.
 */
package pw.otk.lk2.feature.work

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

internal class LoadMoreItem(
    private val viewModel: WorkRequestsListViewModel,
    private val isLoadingDone: State<Boolean>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            contentAlignment = Alignment.Center,
        ) {
            // A spinner is shown while the flag is set, otherwise a clickable "load more" label.
            if (isLoadingDone.value) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = OTK.ink,
                )
            } else {
                // This label is the row's only trigger for loading; once isLoadingDone becomes
                // true, the label and its click target are replaced by the spinner.
                Text(
                    text = "Загрузить ещё",
                    color = OTK.ink,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.clickable(onClick = viewModel::loadMoreDone),
                )
            }
        }
    }
}
