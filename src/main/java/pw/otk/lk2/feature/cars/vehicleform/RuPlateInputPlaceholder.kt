/*
 * Shows a centred, bold grey monospace plate pattern across the full width while the plate
 * TextFieldValue is empty, and always composes the inner content after it.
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

class RuPlateInputPlaceholder(
    private val plateTfv: MutableState<TextFieldValue>,
) {
    @Composable
    operator fun invoke(inner: @Composable () -> Unit) {
        // Only a truly empty string shows the hint, so a single typed space already hides it;
        // reading the state here also triggers recomposition when it changes.
        if (plateTfv.value.text.isEmpty()) {
            // fillMaxWidth together with TextAlign.Center centres the hint within whatever width
            // the parent allows.
            Text(
                text = "А 000 АА",
                modifier = Modifier.fillMaxWidth(),
                color = OTK.soft,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace,
                textAlign = TextAlign.Center,
            )
        }
        // Called whether or not the hint is drawn, so input stays usable in both cases.
        inner()
    }
}
