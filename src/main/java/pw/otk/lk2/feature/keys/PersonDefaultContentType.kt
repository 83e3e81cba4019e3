/*
 * Content-type function that ignores its item and always returns null.
 */
package pw.otk.lk2.feature.keys

/** LazyListScope.items default contentType */
internal class PersonDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
