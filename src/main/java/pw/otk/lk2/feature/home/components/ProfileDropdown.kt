package pw.otk.lk2.feature.home.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pw.otk.lk2.data.auth.User
import pw.otk.lk2.ui.theme.OTK

@Composable
fun ProfileDropdown(user: User, expanded: Boolean, onDismiss: () -> Unit, onSettings: () -> Unit, onLogout: () -> Unit) {
    DropdownMenu(expanded = expanded, onDismissRequest = onDismiss, containerColor = OTK.surface) {
        Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
            Text(user.displayName, color = OTK.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Text(user.email, color = OTK.muted, fontSize = 12.sp)
        }
        HorizontalDivider(color = OTK.line)
        DropdownMenuItem(
            text = { Text("Настройки", color = OTK.ink) },
            onClick = onSettings,
            leadingIcon = { Icon(Icons.Outlined.Settings, contentDescription = null, tint = OTK.ink) },
        )
        DropdownMenuItem(
            text = { Text("Выйти", color = OTK.danger) },
            onClick = onLogout,
            leadingIcon = { Icon(Icons.AutoMirrored.Outlined.Logout, contentDescription = null, tint = OTK.danger) },
        )
    }
}
