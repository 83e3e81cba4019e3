/*
 * len is the raw length, and a space is counted only when a character follows it. With len 6,
 * "А123ВС" is shown as "А 123 ВС", raw offset 4 maps to 6, and 6 maps back to 4.
 */
package pw.otk.lk2.feature.cars.form

import androidx.compose.ui.text.input.OffsetMapping

// Accounts for the spaces shown after the first and the fourth plate characters.
class RuPlateOffsetMapping(
    private val len: Int
) : OffsetMapping {
    override fun originalToTransformed(offset: Int): Int {
        val after1 = offset > 0 && len >= 2
        var t = offset + if (after1) 1 else 0
        val after4 = offset > 3 && len >= 5
        t += if (after4) 1 else 0
        return t
    }

    override fun transformedToOriginal(offset: Int): Int {
        val after1 = offset > 1 && len >= 2
        var o = offset - if (after1) 1 else 0
        val after5 = offset > 5 && len >= 5
        o -= if (after5) 1 else 0
        return o
    }
}
