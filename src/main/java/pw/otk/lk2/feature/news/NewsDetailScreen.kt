/*
 * Shows one news item full screen: a fixed header bar with a close action, then a scrolling column
 * with the title, an optional date and author line, and the item's HTML body in a web view. The
 * outer column fills the screen and sits below the status bar. Only the inner column scrolls, so
 * the header and its divider stay in place. onClose is passed straight to SheetHeader.
 */
package pw.otk.lk2.feature.news

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pw.otk.lk2.data.news.NewsItem
import pw.otk.lk2.ui.components.HtmlWebView
import pw.otk.lk2.ui.components.SheetHeader
import pw.otk.lk2.ui.theme.OTK

@Composable
internal fun NewsDetailScreen(item: NewsItem, onClose: () -> Unit) {
    Column(
        Modifier.fillMaxSize().background(OTK.bg).statusBarsPadding(),
    ) {
        SheetHeader(onClose) {
            // Modifier.weight only compiles inside a row or column scope, so SheetHeader's content
            // slot runs with such a receiver, and this label takes whatever width is left in it.
            Text(
                "Новость",
                Modifier.weight(1f),
                color = OTK.ink,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = (-0.15).sp,
            )
        }
        HorizontalDivider(color = OTK.line)

        // spacedBy puts 16dp between every child, including the divider, the web view and the
        // trailing spacer.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(
                text = item.title,
                color = OTK.ink,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = (-0.5).sp,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // An empty fullDate hides both the icon and the text, so no calendar icon is left
                // on its own.
                if (item.fullDate.isNotEmpty()) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A null content description marks the icon as decorative; the text beside
                        // it carries the meaning.
                        Icon(
                            Icons.Outlined.CalendarMonth, null,
                            Modifier.size(11.dp), tint = OTK.soft,
                        )
                        Text(item.fullDate, color = OTK.muted, fontSize = 12.sp)
                    }
                }
                // Both a null author_name and an empty one skip this row. If neither date nor
                // author is present, this Row is empty, but the 16dp gaps around it remain.
                item.author_name?.takeIf { it.isNotEmpty() }?.let { author ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            Icons.Outlined.Person, null,
                            Modifier.size(11.dp), tint = OTK.soft,
                        )
                        Text(author, color = OTK.muted, fontSize = 12.sp)
                    }
                }
            }
            HorizontalDivider(color = OTK.line)
            // heightIn keeps the web view at least 300dp tall, even if its content reports a
            // smaller height.
            HtmlWebView(
                html = item.content,
                modifier = Modifier.fillMaxWidth().heightIn(min = 300.dp),
            )
            // Below the web view the gap is 16dp of spacing, plus this 12dp, plus the 20dp
            // padding, which makes 48dp.
            Spacer(Modifier.height(12.dp))
        }
    }
}
