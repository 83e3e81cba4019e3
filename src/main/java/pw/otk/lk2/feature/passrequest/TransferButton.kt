/*
 * Wraps a text button that starts a transfer of the given pass from employeeId to target. onClose
 * is passed as the completion callback, so it runs only after a successful transfer.
 */
package pw.otk.lk2.feature.passrequest

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import pw.otk.lk2.data.staff.EmployeePass
import pw.otk.lk2.data.staff.TransferTarget

@Composable
internal fun TransferButton(
    model: PassTransferViewModel,
    pass: EmployeePass,
    employeeId: Int,
    target: TransferTarget,
    onClose: () -> Unit,
    pendingTarget: MutableState<TransferTarget?>,
    content: @Composable RowScope.() -> Unit,
) {
    // The pending target is cleared at once, before the asynchronous transfer finishes or fails.
    TextButton(
        onClick = {
            pendingTarget.value = null
            model.transfer(pass.id, employeeId, target.id, onClose)
        },
        content = content
    )
}
