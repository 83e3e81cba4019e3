/*
 * Maps a list index to the stable key of the person at that index.
 */
package pw.otk.lk2.feature.keys

import pw.otk.lk2.data.keys.KeyPerson

/** LazyListScope.items key */
internal class PersonKeyLambda(
    private val key: (item: KeyPerson) -> Any,
    private val items: List<KeyPerson>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
