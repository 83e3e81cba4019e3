/*
 * Adapts HomeViewModel.clearDownloadError into a no-argument function; invoking it clears the
 * download error.
 */
package pw.otk.lk2.feature.home

// Function reference to HomeViewModel::clearDownloadError
internal class ClearDownloadErrorRef(private val viewModel: HomeViewModel) : () -> Unit {
    override fun invoke() = clearError()

    fun clearError() {
        viewModel.clearDownloadError()
    }
}
