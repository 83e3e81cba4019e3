/*
 * Renders a list of news items as one rounded, bordered card of tappable rows, each passing its
 * item back through onPick. Each row shows the short date in a fixed-width column, a thin vertical
 * rule, the title with an optional preview, and a trailing arrow. Dividers go only between
 * consecutive rows.
 */
package pw.otk.lk2.feature.news.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pw.otk.lk2.data.news.NewsItem
import pw.otk.lk2.ui.theme.OTK

@Composable
fun NewsCard(
    items: List<NewsItem>,
    onPick: (NewsItem) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Clipping comes before the background so the fill follows the rounded corners, and the border
    // reuses the same shape. With an empty list, only this styled container is drawn.
    Column(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(OTK.surface)
            .border(1.dp, OTK.line, RoundedCornerShape(16.dp)),
    ) {
        // clickable sits before padding, so the whole padded row area responds to taps, not just
        // the content inside it.
        items.forEachIndexed { idx, item ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable { onPick(item) }
                    .padding(horizontal = 14.dp, vertical = 13.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // A fixed 40dp width keeps every title starting at the same x position, whatever
                // the date's length.
                Text(
                    item.shortDate,
                    color = OTK.soft,
                    fontSize = 10.sp,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 0.3.sp,
                    modifier = Modifier.width(40.dp).padding(top = 2.dp),
                )
                Spacer(Modifier.width(12.dp))
                // The vertical rule has a fixed 40dp height, so it does not stretch when a
                // two-line preview makes the row taller.
                Box(Modifier.width(1.dp).height(40.dp).background(OTK.line))
                Spacer(Modifier.width(12.dp))
                // weight(1f) gives the text column all the width left over, which pins the arrow
                // to the right edge.
                Column(Modifier.weight(1f)) {
                    Text(
                        item.title,
                        color = OTK.ink,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        letterSpacing = (-0.2).sp,
                        maxLines = 1,
                    )
                    // The spacer sits inside the check, so an empty preview leaves no extra gap
                    // under the title.
                    if (item.plainPreview.isNotEmpty()) {
                        Spacer(Modifier.height(2.dp))
                        Text(
                            item.plainPreview,
                            color = OTK.muted,
                            fontSize = 12.sp,
                            maxLines = 2,
                        )
                    }
                }
                Spacer(Modifier.width(8.dp))
                // The arrow is decorative, so it has no content description; taps are handled by
                // the row.
                Icon(
                    Icons.AutoMirrored.Outlined.KeyboardArrowRight,
                    contentDescription = null,
                    tint = OTK.soft,
                    modifier = Modifier.size(13.dp).padding(top = 3.dp),
                )
            }
            // The 79dp inset equals 14 row padding + 40 date + 12 spacer + 1 rule + 12 spacer, so
            // the divider starts under the title column. Changing any of those widths requires
            // updating this value.
            if (idx < items.lastIndex) {
                HorizontalDivider(
                    color = OTK.line,
                    modifier = Modifier.padding(start = 79.dp),
                )
            }
        }
    }
}
