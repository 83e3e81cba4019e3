/*
 * Draws a fixed bold monospace hint while the shared field state holds no text, and then always
 * draws the wrapped content.
 */
package pw.otk.lk2.feature.cars.form

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.sp

import pw.otk.lk2.ui.theme.OTK

class CustomPlaceholderWrapper(
    private val tfv: MutableState<TextFieldValue>,
) {
    @Composable
    operator fun invoke(inner: @Composable () -> Unit) {
        // Reading tfv.value during composition makes the hint disappear on the first typed
        // character and come back when the field is emptied.
        if (tfv.value.text.isEmpty()) {
            Text(
                "\u041d\u0430\u043f\u0440., 01 A 234 BH",
                color = OTK.soft,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace,
            )
        }
        // This runs whether or not the hint shows, so the field itself is never dropped.
        inner()
    }
}
