package pw.otk.lk2.feature.cars.vehicleform

import androidx.compose.ui.text.input.OffsetMapping

// Сдвиг курсора для номера, показанного с пробелами после 1-го и 4-го символов
class RuPlateOffsetMapping(private val len: Int) : OffsetMapping {
    /**
     * For "А000АА" (len 6), offset 4 maps to 6, just before the last two letters in "А 000 АА".
     */
    override fun originalToTransformed(offset: Int): Int {
        var t = offset
        if (offset > 0 && len >= 2) t += 1 // после 1-го символьного пробел
        if (offset > 3 && len >= 5) t += 1 // после 4-го ещё пробел
        return t
    }

    // после удаления пробелов исходный курсор смещается соответствующим образом
    override fun transformedToOriginal(offset: Int): Int {
        // The inverse maps 6 back to 4. A cursor just after a space maps to the same position as
        // one just before it.
        var o = offset
        if (offset > 1 && len >= 2) o -= 1 // убрать визуальный пробел
        if (offset > 5 && len >= 5) o -= 1
        return o
    }
}
