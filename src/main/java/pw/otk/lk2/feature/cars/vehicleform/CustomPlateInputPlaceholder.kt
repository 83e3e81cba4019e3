/*
 * Shows a bold grey monospace sample plate as a hint while the held TextFieldValue has no text,
 * then renders the caller's inner content.
 */
package pw.otk.lk2.feature.cars.vehicleform

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.sp
import pw.otk.lk2.ui.theme.OTK

class CustomPlateInputPlaceholder(
    private val tfv: MutableState<TextFieldValue>,
) {
    @Composable
    operator fun invoke(inner: @Composable () -> Unit) {
        // Reading tfv.value during composition makes the hint appear or vanish as the text
        // changes.
        if (tfv.value.text.isEmpty()) {
            Text(
                text = "Напр., 01 A 234 BH",
                color = OTK.soft,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace,
            )
        }
        // Runs on every path, so the hint sits beside the content and never replaces it.
        inner()
    }
}
