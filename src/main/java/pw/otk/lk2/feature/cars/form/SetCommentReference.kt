package pw.otk.lk2.feature.cars.form

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * A string callback bound to a view model. Invoking it casts the receiver and forwards the text to
 * setComment, which caps it at 240 characters.
 */
class SetCommentReference(viewModel: Any?) : FunctionReferenceImpl(
    1,
    viewModel,
    CarRequestFormViewModel::class.java,
    "setComment",
    "setComment(Ljava/lang/String;)V",
    0
), Function1<String, Any?> {
    override operator fun invoke(comment: String) {
        return (this.receiver as CarRequestFormViewModel).setComment(comment)
    }
}
