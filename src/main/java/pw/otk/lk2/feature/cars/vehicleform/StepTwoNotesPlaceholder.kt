/*
 * Shows a small grey hint while the notes string is empty, then always composes the inner content.
 */
package pw.otk.lk2.feature.cars.vehicleform

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.sp
import pw.otk.lk2.ui.theme.OTK

class StepTwoNotesPlaceholder(
    private val notes: State<String>
) {
    @Composable
    operator fun invoke(inner: @Composable () -> Unit) {
        // Reads a plain State<String> rather than a TextFieldValue, so only the string itself
        // decides.
        if (notes.value.isEmpty()) {
            Text("Дополнительные сведения…", color = OTK.soft, fontSize = 14.sp)
        }
        inner()
    }
}
