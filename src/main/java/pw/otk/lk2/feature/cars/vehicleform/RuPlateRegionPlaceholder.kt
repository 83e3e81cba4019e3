/*
 * Shows a centred, bold grey monospace sample region number while the region TextFieldValue is
 * empty, then always composes the caller's inner content.
 */
package pw.otk.lk2.feature.cars.vehicleform

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import pw.otk.lk2.ui.theme.OTK

class RuPlateRegionPlaceholder(
    private val regionTfv: MutableState<TextFieldValue>,
) {
    @Composable
    operator fun invoke(inner: @Composable () -> Unit) {
        // Reading regionTfv.value in composition ties the hint to the current text, and any
        // character, even a space, hides it.
        if (regionTfv.value.text.isEmpty()) {
            // Full width plus centred alignment keeps the hint centred in the space the parent
            // provides.
            Text(
                text = "77",
                modifier = Modifier.fillMaxWidth(),
                color = OTK.soft,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace,
                textAlign = TextAlign.Center,
            )
        }
        // Runs on every path, so the hint is added to the content, never swapped in for it.
        inner()
    }
}
