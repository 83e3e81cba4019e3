package pw.otk.lk2.feature.passrequest

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity-1 reference bound to vm; invoke forwards the string to setComment.
 */
private class SetCommentFunction(vm: PassRequestFormViewModel) : FunctionReferenceImpl(1, vm, PassRequestFormViewModel::class.java, "setComment", "setComment(Ljava/lang/String;)V", 0), Function1<String, Unit> {
    override fun invoke(p1: String) {
        val receiver = receiver as PassRequestFormViewModel
        receiver.setComment(p1)
    }

}
