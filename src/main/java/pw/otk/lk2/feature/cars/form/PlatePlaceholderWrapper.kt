/*
 * Decorates a text field with a placeholder hint. The hint shows only while plateTfv holds no
 * text, and the wrapped content is emitted afterwards on every call. plateTfv is a MutableState
 * shared with whatever edits the field, so reading it here keeps the hint in step with the text.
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

class PlatePlaceholderWrapper(
    private val plateTfv: MutableState<TextFieldValue>,
) {
    @Composable
    operator fun invoke(inner: @Composable () -> Unit) {
        if (plateTfv.value.text.isEmpty()) {
            // fillMaxWidth together with TextAlign.Center centres the hint across the full width
            // given to the decoration.
            Text(
                "\u0410 000 \u0410\u0410",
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
