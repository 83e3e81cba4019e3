/*
 * Shows a full-screen placeholder with an icon, a title and a subtitle stacked in the center on
 * the theme background; callers that give no subtitle get the default text.
 */
package pw.otk.lk2.feature.main.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pw.otk.lk2.ui.theme.OTK

/** Заглушка для ещё не реализованных вкладок. */
@Composable
fun TabPlaceholder(title: String, icon: ImageVector, subtitle: String = "Раздел в разработке") {
    // The column fills all space the caller offers, and Center arrangement with horizontal
    // centering keeps the group in the middle of it.
    Column(
        modifier = Modifier.fillMaxSize().background(OTK.bg),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // A null contentDescription makes the icon decorative for accessibility services, so the
        // title text carries the meaning.
        Icon(icon, contentDescription = null, modifier = Modifier.size(48.dp), tint = OTK.soft)
        Spacer(Modifier.height(16.dp))
        Text(title, color = OTK.ink, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
        // The gap below the title is smaller than the 16.dp gap above it, so the subtitle reads as
        // part of the title.
        Spacer(Modifier.height(4.dp))
        Text(subtitle, color = OTK.muted, fontSize = 14.sp)
    }
}
