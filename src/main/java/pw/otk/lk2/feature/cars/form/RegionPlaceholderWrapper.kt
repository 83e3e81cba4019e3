/*
 * Wraps a text field's content with the centred hint "77". The hint is shown only while regionTfv
 * holds empty text, and the wrapped content is emitted afterwards on every call. Because the state
 * is shared, each edit recomposes this wrapper.
 */
package pw.otk.lk2.feature.cars.form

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

class RegionPlaceholderWrapper(
    private val regionTfv: MutableState<TextFieldValue>,
) {
    @Composable
    operator fun invoke(inner: @Composable () -> Unit) {
        // Only empty text counts, so a field holding just spaces hides the hint.
        if (regionTfv.value.text.isEmpty()) {
            Text(
                "77",
                modifier = Modifier.fillMaxWidth(),
                color = OTK.soft,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace,
                textAlign = TextAlign.Center,
            )
        }
        inner()
    }
}
