/*
 * Draws one person row in a lazy list, with a click that toggles the row's selection. A person
 * counts as disabled when already in keys or when processed earlier in this session. Clicks do
 * nothing while an add is running or an add result is pending. Selection lives in the shared
 * selectedIds state, which each toggle replaces with a new set. A divider follows every row except
 * the one whose id matches the last filtered person.
 */
package pw.otk.lk2.feature.keys

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import pw.otk.lk2.data.keys.KeyPerson
import pw.otk.lk2.ui.theme.OTK

/** LazyListScope.items itemContent */
internal class PersonItemContent(
    private val items: List<KeyPerson>,
    private val existingPersonIds: HashSet<Int>,
    private val isAdding: State<Boolean>,
    private val lastAddResult: State<KeysViewModel.AddResult?>,
    private val sessionProcessedIds: State<Set<Int>>,
    private val selectedIds: MutableState<Set<Int>>,
    private val filtered: State<List<KeyPerson>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val person = items[index]
        val isAlreadyInKeys = person.id in existingPersonIds
        // Persons processed earlier in this session (added, skipped or failed) count as disabled,
        // same as those already in keys.
        val isDisabled = isAlreadyInKeys || person.id in sessionProcessedIds.value
        val isSelected = person.id in selectedIds.value
        // The lambda is remembered per row, and isSelected is one of its keys, so a change in
        // selection builds a new lambda with the current value.
        val onClick = remember(isDisabled, isAdding, lastAddResult, isSelected, person) {
            {
                // isAdding and lastAddResult are read at click time, so the guard uses their
                // values at that moment.
                if (!isDisabled && !isAdding.value && lastAddResult.value == null) {
                    selectedIds.value = if (isSelected) {
                        selectedIds.value - person.id
                    } else {
                        selectedIds.value + person.id
                    }
                }
            }
        }
        PersonRow(
            person = person,
            already = isDisabled,
            checked = isSelected,
            onToggle = onClick,
        )
        if (person.id != filtered.value.last().id) {
            HorizontalDivider(
                modifier = Modifier.padding(start = 68.dp),
                color = OTK.line,
            )
        }
    }
}
