package pw.otk.lk2.feature.cars

// Default per-item lambda of the lazy items DSL: yields null for any item.
data object DefaultItemKey : (Any?) -> Any? {
    /**
     * A null key leaves the lazy list to key the item by its position.
     */
    override fun invoke(p1: Any?) = null
}
