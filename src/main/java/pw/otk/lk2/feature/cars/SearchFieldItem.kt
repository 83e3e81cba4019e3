/*
 * Draws a search field in a lazy list item, showing the text read from searchDelegate and passing
 * each edit to the view model's setSearch.
 */
package pw.otk.lk2.feature.cars

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue

class SearchFieldItem(
    private val viewModel: EntryRequestsListViewModel,
    private val searchDelegate: State<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val search: String by searchDelegate

        SearchField(search, viewModel::setSearch, "Номер, ФИО, ID заявки")
    }
}
