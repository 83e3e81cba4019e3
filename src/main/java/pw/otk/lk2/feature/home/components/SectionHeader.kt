package pw.otk.lk2.feature.home.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import pw.otk.lk2.ui.theme.OTK

@Composable
fun SectionHeader(title: String, modifier: Modifier = Modifier, trailing: String? = null) {
    Row(modifier = modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(title, modifier = Modifier.weight(1f), color = OTK.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold, letterSpacing = (-0.3).sp)
        if (trailing != null) Text(trailing, color = OTK.soft, fontSize = 12.sp)
    }
}
