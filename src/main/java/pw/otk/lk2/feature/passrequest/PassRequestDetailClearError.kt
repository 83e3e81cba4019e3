package pw.otk.lk2.feature.passrequest

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound function reference to PassRequestDetailViewModel.clearError used by the detail screen.
@Suppress("FunctionOnlyReturningConstant", "LongParameterList")
internal class PassRequestDetailClearError(
    viewModel: PassRequestDetailViewModel,
) : FunctionReferenceImpl(0, viewModel, PassRequestDetailViewModel::class.java, "clearError", "clearError()V", 0),
    Function0<Unit> {
    /**
     * boundReceiver is the viewModel given to the constructor, so each call clears that model's
     * error.
     */
    override fun invoke() {
        (boundReceiver as PassRequestDetailViewModel).clearError()
    }
}
