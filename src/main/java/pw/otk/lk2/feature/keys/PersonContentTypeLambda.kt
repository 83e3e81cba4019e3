/*
 * Maps a list index to the content type of the person at that index.
 */
package pw.otk.lk2.feature.keys

import pw.otk.lk2.data.keys.KeyPerson

/** LazyListScope.items contentType */
internal class PersonContentTypeLambda(
    private val contentType: (item: KeyPerson) -> Any?,
    private val items: List<KeyPerson>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
