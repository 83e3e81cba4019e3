/*
 * Wraps the view model's setComment as a one-argument function.
 */
package pw.otk.lk2.feature.passrequest

internal class SetCommentFunction(private val vm: PassRequestFormViewModel) : Function1<String, Unit> {
    override fun invoke(comment: String) {
        vm.setComment(comment)
    }

}
