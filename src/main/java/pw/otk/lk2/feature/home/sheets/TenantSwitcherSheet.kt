package pw.otk.lk2.feature.home.sheets

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import pw.otk.lk2.ui.theme.OTK

@Composable
fun TenantSwitcherSheet(onDismiss: () -> Unit, viewModel: TenantSwitcherViewModel = hiltViewModel()) {
    val tenants by viewModel.tenants.collectAsState()
    val currentTenantId by viewModel.currentTenantId.collectAsState()
    val isBusy by viewModel.isBusy.collectAsState()
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState, shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp), containerColor = OTK.bg) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Выбор арендатора", modifier = Modifier.weight(1f), color = OTK.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                if (isBusy) CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp, color = OTK.ink)
            }
            Spacer(Modifier.size(4.dp))
            tenants.forEach { tenant ->
                val current = tenant.tenant_id == currentTenantId
                Row(
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(OTK.surface)
                        .border(1.dp, if (current) OTK.ink else OTK.line, RoundedCornerShape(14.dp))
                        .clickable(enabled = !isBusy) { if (current) onDismiss() else viewModel.switch(tenant, onDismiss) }
                        .padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(modifier = Modifier.size(36.dp).clip(RoundedCornerShape(10.dp)).background(OTK.accent), contentAlignment = Alignment.Center) {
                        Text(tenant.initials, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.width(12.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text(tenant.name, color = OTK.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                        tenant.inn?.let { Text("ИНН $it", color = OTK.muted, fontSize = 12.sp) }
                    }
                    if (current) Icon(Icons.Filled.CheckCircle, contentDescription = null, modifier = Modifier.size(20.dp), tint = OTK.accent)
                }
            }
        }
    }
}
