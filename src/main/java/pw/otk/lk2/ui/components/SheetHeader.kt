/*
 * Builds a sheet's header as one full-width row padded 16 dp across and 10 dp down, with its
 * children spaced 10 dp apart and centred vertically. The close box comes before anything the
 * caller adds.
 */
package pw.otk.lk2.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import pw.otk.lk2.ui.theme.OTK

/** Top row of a sheet: the close button, then the caller's title and actions. */
@Composable
fun SheetHeader(onClose: () -> Unit, content: @Composable RowScope.() -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Clipping comes before background and clickable, so the fill and the press ripple follow
        // the 10 dp corners; the border uses the same shape to match.
        Box(
            Modifier.size(38.dp).clip(RoundedCornerShape(10.dp))
                .background(OTK.surface)
                .border(1.dp, OTK.line, RoundedCornerShape(10.dp))
                .clickable(onClick = onClose),
            contentAlignment = Alignment.Center,
        ) { Icon(Icons.Outlined.Close, null, Modifier.size(16.dp), tint = OTK.ink) }
        // Content runs in RowScope, so the caller can use weight to fill the space between its
        // title and its actions.
        content()
    }
}
