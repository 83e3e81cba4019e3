package pw.otk.lk2.feature.passrequest

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.sp

import pw.otk.lk2.ui.theme.OTK

// Показывает плейсхолдер поля комментария, пока текст пуст, затем само поле.
@Composable
internal fun CommentPlaceholder(comment: State<String>, content: @Composable () -> Unit) {
    // Only an empty string shows the placeholder; whitespace-only text already hides it.
    if (comment.value.isEmpty()) Text("Ваш комментарий к заявке...", color = OTK.soft, fontSize = 15.sp)
    content()
}
