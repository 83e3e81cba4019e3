/*
 * Two composable row lambdas with white 16sp text, typed to fit the content slot of a Material 3
 * button.
 */
package pw.otk.lk2.feature.staff.photo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Button labels of the crop screen: cancel and done.
internal object ImageCropButtonLabels {

  /**
   * Stored as a value, not a function, so each caller passes the same lambda instance.
   */
  internal val cancelLabel: @Composable RowScope.() -> Unit = {
    Text("Отмена", color = Color.White, fontSize = 16.sp)
  }

  /**
   * Same colour and size as cancelLabel; only the semi-bold weight sets it apart.
   */
  internal val doneLabel: @Composable RowScope.() -> Unit = {
    Text(
        "Готово",
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold,
      )
  }
}
