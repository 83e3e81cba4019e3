/*
 * Shows the dismiss button text: a restore label in ink when fired, otherwise a dismiss label in
 * danger color.
 */
package pw.otk.lk2.feature.staff

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import pw.otk.lk2.ui.theme.OTK

internal class DismissButtonLabel(private val fired: Boolean) {
    @Composable operator fun invoke(): Unit = Text(
        if (fired) "Восстановить" else "Уволить",
        color = if (fired) OTK.ink else OTK.danger,
    )
}
