package pw.otk.lk2.feature.home.sheets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import pw.otk.lk2.feature.home.HomeViewModel
import pw.otk.lk2.ui.theme.OTK

@Composable
fun NotificationsSheet(onDismiss: () -> Unit, viewModel: HomeViewModel = hiltViewModel()) {
    val unreadCount by viewModel.unreadNotificationsCount.collectAsState()
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState, shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp), containerColor = OTK.bg) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 24.dp)) {
            Text("Уведомления", color = OTK.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Column(
                modifier = Modifier.fillMaxWidth().padding(vertical = 40.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Icon(Icons.Outlined.Notifications, contentDescription = null, modifier = Modifier.size(36.dp), tint = OTK.soft)
                if (unreadCount > 0) {
                    Text("Непрочитанных: $unreadCount", color = OTK.ink, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                } else {
                    Text("Нет новых уведомлений", color = OTK.muted, fontSize = 14.sp)
                }
            }
        }
    }
}
