package pw.otk.lk2.feature.work

// Maps a list index to the content type of the item at that index.
internal class ContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    /**
     * Index must be within items; equal types mark interchangeable item layouts.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
