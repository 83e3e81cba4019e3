package pw.otk.lk2.feature.staff

/**
 * Key function that returns null for every item it receives.
 */
object StaffListNullKeyLambda : Function1<Any, Nothing?> {
    override fun invoke(p1: Any): Nothing? = null
}
