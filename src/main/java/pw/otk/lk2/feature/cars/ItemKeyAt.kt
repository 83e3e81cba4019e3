package pw.otk.lk2.feature.cars

// Adapts a per-item key lambda to an index-based one.
class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * index must be a valid index into items, otherwise the list access throws.
     */
    override fun invoke(index: Int) = key(items[index])
}
