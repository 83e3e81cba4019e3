package pw.otk.lk2.feature.visitor

import pw.otk.lk2.data.visitor.VisitorRequest

// Maps a list index to the key of the request at that position.
internal class VisitorRequestsItemKey(
    private val key: (VisitorRequest) -> Any,
    private val requests: List<VisitorRequest>,
) : (Int) -> Any {
    /**
     * Index must be below requests.size; keys must be unique.
     */
    override fun invoke(index: Int) = key(requests[index])
}
