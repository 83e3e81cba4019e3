/*
 * Draws the stats strip in a lazy list item from three counts fixed at construction, so new counts
 * need a new instance.
 */
package pw.otk.lk2.feature.cars

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class StatsStripItem(
    private val activeCount: Int,
    private val pendingCount: Int,
    private val archiveCount: Int,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        StatsStrip(activeCount, pendingCount, archiveCount)
    }
}
