package pw.otk.lk2.feature.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pw.otk.lk2.data.auth.Tenant
import pw.otk.lk2.ui.theme.OTK

@Composable
fun TenantBanner(tenant: Tenant, canSwitch: Boolean, onSwitch: () -> Unit, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(OTK.surface)
            .border(1.dp, OTK.line, RoundedCornerShape(16.dp)).padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(modifier = Modifier.size(40.dp).clip(RoundedCornerShape(12.dp)).background(OTK.accent), contentAlignment = Alignment.Center) {
            Text(tenant.initials, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(tenant.name, color = OTK.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            tenant.inn?.let { Text("ИНН $it", color = OTK.muted, fontSize = 12.sp) }
        }
        if (canSwitch) {
            Text(
                "Сменить",
                modifier = Modifier.clip(RoundedCornerShape(10.dp)).background(OTK.surfaceAlt).clickable(onClick = onSwitch)
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                color = OTK.ink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
