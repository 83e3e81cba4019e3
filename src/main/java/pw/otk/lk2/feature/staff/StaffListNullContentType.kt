package pw.otk.lk2.feature.staff

/**
 * Content-type function that returns null for every item it receives.
 */
object StaffListNullContentType : Function1<Any, Nothing?> {
    override fun invoke(item: Any): Nothing? = null
}
