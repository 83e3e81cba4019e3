package pw.otk.lk2.feature.work

// Maps a list index to the key of the item at that index.
internal class KeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {

    /**
     * Index must be within items, and keys must be unique per list.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
