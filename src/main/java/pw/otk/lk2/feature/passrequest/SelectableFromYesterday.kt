package pw.otk.lk2.feature.passrequest

import androidx.compose.material3.SelectableDates

import java.time.LocalDate
import java.time.ZoneOffset

// Selectable-предикат: разрешаем выбирать даты начиная с начала сегодняшнего дня минус сутки.
internal class SelectableFromYesterday : SelectableDates {
    override fun isSelectableDate(utcTimeMillis: Long): Boolean {
        val todayStartMs = LocalDate.now().atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        // 24 × 3,600,000 = 86,400,000 ms, so days from yesterday onward pass. The picker
        // gives each day as its UTC midnight.
        return utcTimeMillis >= todayStartMs - 24 * 3_600_000L
    }
}
