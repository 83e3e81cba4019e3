package pw.otk.lk2.feature.cars

// Default per-item lambda of the lazy items DSL: yields null for any item.
data object DefaultItemContentType : (Any?) -> Any? {
    /**
     * A null content type puts every item in the same reuse group.
     */
    override fun invoke(item: Any?) = null
}
