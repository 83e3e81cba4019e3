package pw.otk.lk2.feature.cars.form

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import pw.otk.lk2.data.cars.EntryPurpose

@OptIn(ExperimentalLayoutApi::class)
private class PurposeChipsContent(
    private val purposes: State<List<EntryPurpose>>,
    private val vm: CarRequestFormViewModel,
    private val selectedPurpose: State<EntryPurpose?>,
) : (FlowRowScope, Composer, Int) -> Unit {
    override fun invoke(scope: FlowRowScope, composer: Composer, changed: Int) {
        // Skips the whole row when the caller reports its inputs unchanged and the composer allows
        // skipping.
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    1700595580,
                    changed,
                    -1,
                    "pw.otk.lk2.feature.cars.form.StepTwo.<anonymous>.<anonymous> (CarRequestFormScreen.kt:704)"
                )
            }
            val purposeList = stepTwoPurposes(purposes)
            val model = vm
            for (purpose in purposeList) {
                // Selection is matched by code, so an equal purpose from a fresh list still shows
                // as selected.
                val selected = stepTwoSelectedPurpose(selectedPurpose)?.code == purpose.code
                composer.startReplaceGroup(669552124)
                // The click lambda is rebuilt only when the view model instance or the purpose
                // changes, so chips keep a stable onClick across recompositions.
                val invalid = composer.changedInstance(model) or composer.changed(purpose)
                var remembered = composer.rememberedValue()
                if (invalid || remembered === Composer.Empty) {
                    remembered = { model.setSelectedPurpose(purpose) }
                    composer.updateRememberedValue(remembered)
                }
                @Suppress("UNCHECKED_CAST")
                val onClick = remembered as () -> Unit
                composer.endReplaceGroup()
                PurposeChip(purpose, selected, onClick, composer, 0)
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
