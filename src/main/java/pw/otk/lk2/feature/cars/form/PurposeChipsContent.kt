/*
 * Emits one PurposeChip per purpose in the observed list inside a flow row. A chip counts as
 * selected when its code equals the selected purpose's code, so a copy with the same code still
 * matches.
 */
package pw.otk.lk2.feature.cars.form

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import pw.otk.lk2.data.cars.EntryPurpose

@OptIn(ExperimentalLayoutApi::class)
class PurposeChipsContent(
    private val purposes: State<List<EntryPurpose>>,
    private val vm: CarRequestFormViewModel,
    private val selectedPurpose: State<EntryPurpose?>,
) {
    @Composable
    operator fun invoke(scope: FlowRowScope) {
        val purposeList = purposes.value
        for (purpose in purposeList) {
            val selected = selectedPurpose.value?.code == purpose.code
            // Remembered per view model and purpose, so each chip keeps the same callback across
            // recompositions.
            val onClick = remember(vm, purpose) { { vm.setSelectedPurpose(purpose) } }
            PurposeChip(purpose, selected, onClick)
        }
    }
}
