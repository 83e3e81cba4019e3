package pw.otk.lk2.feature.staff

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import pw.otk.lk2.data.staff.Employee

/**
 * Draws one employee card for lazy list index i, showing its selection state and opening the edit
 * form through formMode.
 */
private class StaffListItemContent(
    private val items: List<Employee>,
    private val viewModel: StaffListViewModel,
    private val selectedIds: State<Set<Int>>,
    private val formMode: MutableState<StaffFormViewModel.Mode?>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, i: Int, composer: Composer, i1: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var i1 = i1
        // Record whether scope and index changed so an unchanged item can be skipped.
        if ((i1 and 6) == 0) {
            i1 = i1 or (if (composer.changed(scope)) 4 else 2)
        }
        if ((i1 and 48) == 0) {
            i1 = i1 or (if (composer.changed(i)) 32 else 16)
        }
        if ((i1 and 147) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // A trace event is emitted only while tracing is active, and the end call below must
            // match this start.
            if (isTraceInProgress()) {
                traceEventStart(-632812321, i1, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
            }
            // i must be a valid index into items, or this throws.
            val employee = items[i]
            composer.startReplaceGroup(-605123955)
            // Reading selectedIds.value here makes this item recompose whenever the selection set
            // changes.
            val contains = selectedIds.value.contains(employee.id)
            composer.startReplaceGroup(1781599962)
            // The toggle action is rebuilt only when the view model instance or the employee
            // changes. Otherwise EmployeeCard receives the same remembered instance.
            val changedInstance = composer.changedInstance(viewModel)
            val changed = changedInstance or composer.changed(employee)
            var rememberedValue = composer.rememberedValue()
            if (changed || rememberedValue == Composer.Empty) {
                ToggleEmployeeSelectionAction(viewModel, employee).also { rememberedValue = it
                    composer.updateRememberedValue(it) }
            }
            val fn = rememberedValue as Function0<Unit>
            composer.endReplaceGroup()
            composer.startReplaceGroup(1781602437)
            // The edit action is rebuilt only when the employee changes.
            val changed2 = composer.changed(employee)
            var rememberedValue2 = composer.rememberedValue()
            if (changed2 || rememberedValue2 == Composer.Empty) {
                EditEmployeeAction(employee, formMode).also { rememberedValue2 = it
                    composer.updateRememberedValue(it) }
            }
            val fn2 = rememberedValue2 as Function0<Unit>
            composer.endReplaceGroup()
            EmployeeCard(
                employee = employee,
                selected = contains,
                onToggleSelect = fn,
                onEdit = fn2,
                modifier = Modifier
                    .padding(horizontal = 20.dp)
                    .padding(bottom = 8.dp),
                composer = composer,
                changed = 24576
            )
            // Closes the group opened before the selection read. Every start and end group call
            // here must stay paired.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
