/*
 * Composes a hint text in the theme's soft colour only while the observed comment is empty, then
 * composes the given inner content in both cases, reading the state on every recomposition.
 */
package pw.otk.lk2.feature.cars.form

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.sp
import pw.otk.lk2.ui.theme.OTK

class CommentPlaceholder(
    private val comment: State<String>
) {
    @Composable
    operator fun invoke(inner: @Composable () -> Unit) {
        if (comment.value.isEmpty()) {
            Text(
                text = "Важное для охраны или ОТК: груз, сопровождающие…",
                color = OTK.soft,
                fontSize = 14.sp
            )
        }
        inner()
    }
}
