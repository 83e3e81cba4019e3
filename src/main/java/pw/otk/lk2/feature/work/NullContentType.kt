package pw.otk.lk2.feature.work

// Content type provider that gives every item the same (null) content type.
internal object NullContentType : (Any?) -> Nothing? {

    /**
     * Every item reports the same null type, so any item's slot can be reused.
     */
    override fun invoke(value: Any?): Nothing? = null
}
