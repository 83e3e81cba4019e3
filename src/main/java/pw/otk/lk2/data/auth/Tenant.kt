/*
 * Serializable tenant record whose computed properties derive a display name, falling back to the
 * tenant number, and short initials from the same optional name.
 */
package pw.otk.lk2.data.auth

import kotlinx.serialization.Serializable

@Serializable
data class Tenant(
    val id: Int,
    val tenant_id: Int,
    val tenant_name: String? = null,
    val inn: String? = null,
) {
    /**
     * The fallback label uses tenant_id, not id.
     */
    val name: String get() = tenant_name ?: "Арендатор #$tenant_id"

    // Заглавные первые буквы двух первых слов названия, без организационно-правовых форм.
    val initials: String get() {
        val skip = setOf("ООО", "ИП", "АО", "ЗАО", "ПАО", "НКО", "ТОО", "АНО", "ДПО")
        val words = (tenant_name ?: "")
            .split(Regex("[\\s«»“”‘’'\"()]+"))
            .filter { it.isNotEmpty() && it.uppercase() !in skip }
        val letters = words.take(2).mapNotNull { it.firstOrNull()?.toString()?.uppercase() }
        // Yields "?" when the name is null, empty, or only legal forms and quotes.
        return letters.joinToString("").ifEmpty { "?" }
    }
}
