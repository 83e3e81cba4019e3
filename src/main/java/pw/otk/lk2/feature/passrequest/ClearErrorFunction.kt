package pw.otk.lk2.feature.passrequest

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-arity reference bound to vm; invoke forwards to clearError.
 */
private class ClearErrorFunction(vm: PassRequestFormViewModel) : FunctionReferenceImpl(0, vm, PassRequestFormViewModel::class.java, "clearError", "clearError()V", 0), Function0<Unit> {
    override fun invoke() {
        val receiver = receiver as PassRequestFormViewModel
        receiver.clearError()
    }

}
