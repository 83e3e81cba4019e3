package pw.otk.lk2.feature.visitor

import pw.otk.lk2.data.visitor.VisitorRequest

// Maps a list index to the content type of the request at that position.
internal class VisitorRequestsItemContentType(
    private val contentType: (VisitorRequest) -> Any?,
    private val requests: List<VisitorRequest>,
) : (Int) -> Any? {
    /**
     * Index must be below requests.size, else indexing throws.
     */
    override fun invoke(index: Int) = contentType(requests[index])
}
