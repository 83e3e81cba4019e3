/*
 * Renders a ChoiceAction's label as full-width 16sp text in the theme's ink color, invoked as a
 * composable call.
 */
package pw.otk.lk2.feature.staff

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import pw.otk.lk2.ui.theme.OTK

internal class ChoiceActionLabel(private val action: ChoiceAction) {
    @Composable operator fun invoke(): Unit =
        Text(action.label, modifier = Modifier.fillMaxWidth(), color = OTK.ink, fontSize = 16.sp)
}
