/*
 * Adds one row per transfer target to a lazy list, each followed by an inset divider. Tapping a
 * row only stores that target in pendingTarget, which leaves the transfer itself to a later step.
 */
package pw.otk.lk2.feature.passrequest

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import pw.otk.lk2.data.staff.TransferTarget
import pw.otk.lk2.ui.theme.OTK

internal fun LazyListScope.transferItems(
    targets: List<TransferTarget>,
    model: PassTransferViewModel,
    pendingTarget: MutableState<TransferTarget?>,
) {
    // isMultiTenant is read again for each row and counts distinct non-null tenant names. For
    // example, tenants "A", "A" and null give one name, so it is false.
    items(targets) { target ->
        TargetRow(
            target,
            model.isMultiTenant,
            { pendingTarget.value = target }
        )
        HorizontalDivider(
            modifier = Modifier.padding(start = 70.dp),
            color = OTK.line
        )
    }
}
