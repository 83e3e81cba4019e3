package pw.otk.lk2.feature.passrequest

// Bound function reference to PassRequestDetailViewModel.clearError used by the detail screen.
internal class PassRequestDetailClearError(
    private val viewModel: PassRequestDetailViewModel,
) : Function0<Unit> {
    /**
     * Each call clears the error of the viewModel given to the constructor.
     */
    override fun invoke() {
        viewModel.clearError()
    }
}
