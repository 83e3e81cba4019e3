package pw.otk.lk2.feature.cars

// Adapts a per-item content type lambda to an index-based one.
class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Items with equal content types can reuse each other's compositions.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
