package pw.otk.lk2.feature.cars.form

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.unit.sp
import pw.otk.lk2.ui.theme.OTK

private class CommentPlaceholder(
    private val comment: State<String>
) : ((Composer, Int) -> Unit, Composer, Int) -> Unit {
    override operator fun invoke(inner: (Composer, Int) -> Unit, composer: Composer, changed: Int) {
        var dirty = changed
        // If the caller left unsettled whether inner changed, check it here: 4 marks changed, 2
        // unchanged.
        if (dirty and 6 == 0) {
            if (composer.changedInstance(inner)) {
                dirty = dirty or 4
            } else {
                dirty = dirty or 2
            }
        }
        // Skips only when inner is known unchanged and the composer allows skipping.
        if (dirty and 19 != 18 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1485576758,
                    dirty,
                    -1,
                    "pw.otk.lk2.feature.cars.form.StepTwo.<anonymous>.<anonymous>.<anonymous> (CarRequestFormScreen.kt:739)"
                )
            }
            composer.startReplaceGroup(669593138)
            // The hint shows only while the comment is empty and is drawn before the field itself.
            if (stepTwoComment(comment).isEmpty()) {
                Text(
                    text = "Важное для охраны или ОТК: груз, сопровождающие…",
                    color = OTK.soft,
                    fontSize = 14.sp
                )
            }
            composer.endReplaceGroup()
            inner(composer, dirty and 14)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
