/*
 * Renders the empty-list placeholder for one lazy list item, choosing its title, subtitle and icon
 * from the tab held in a shared State.
 */
package pw.otk.lk2.feature.cars

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DirectionsCar
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue

class EmptyStateItem(
    private val tabDelegate: State<EntryRequestsListViewModel.Tab>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Reading the tab through the delegate inside the composable makes this item recompose
        // when tabDelegate's value changes.
        val tab: EntryRequestsListViewModel.Tab by tabDelegate

        // Every tab other than Active gets the archive text and the Inventory2 icon; all three
        // choices test the same tab value, so they always match.
        EmptyState(
            title = if (tab == EntryRequestsListViewModel.Tab.Active) "Нет активных заявок" else "Архив пуст",
            subtitle = if (tab == EntryRequestsListViewModel.Tab.Active)
                "Нажмите «Новая заявка» чтобы\nсоздать первую заявку на въезд"
            else
                "Завершённые и отклонённые\nзаявки появятся здесь",
            icon = if (tab == EntryRequestsListViewModel.Tab.Active) Icons.Outlined.DirectionsCar else Icons.Outlined.Inventory2,
        )
    }
}
