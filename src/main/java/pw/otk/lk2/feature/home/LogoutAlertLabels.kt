package pw.otk.lk2.feature.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Button label of the logout alert.
internal object LogoutAlertLabels {

  internal val logoutLabel: @Composable RowScope.() -> Unit = {
    Text("Выйти", color = Color(0xFFC8402B))
  }
}
