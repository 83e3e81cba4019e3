/*
 * A function object that passes each filter chosen in the row straight to viewModel.setFilter.
 */
package pw.otk.lk2.feature.staff

internal class StaffListFilterSetterReference(
    private val viewModel: StaffListViewModel
) : (StaffListViewModel.Filter) -> Unit {
    override fun invoke(filter: StaffListViewModel.Filter) {
        viewModel.setFilter(filter)
    }
}
