/*
 * Renders one car entry request as a tappable rounded card: a top row with the plate badge and
 * status chip, the brand (or a fallback label) and optional purpose, then a divider and a footer
 * with visit date, entrance and request number. CarRequestRow uses the private IconText helper for
 * icon-and-label pairs and displayDate to turn the stored date string into a label. displayDate
 * compares the parsed date with local midnight today and tomorrow to pick a relative word,
 * otherwise formatting it in Russian.
 */
package pw.otk.lk2.feature.cars.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarToday
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pw.otk.lk2.data.cars.EntryRequest
import pw.otk.lk2.ui.theme.OTK
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@Composable
fun CarRequestRow(
    request: EntryRequest,
    showYear: Boolean = false,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // Clip comes before background, border and clickable so the fill and the click ripple stay
    // inside the 16dp rounded shape; padding comes last so the padded area is clickable too.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(OTK.surface)
            .border(1.dp, OTK.line, RoundedCornerShape(16.dp))
            .clickable(onClick = onClick)
            .padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            PlateBadge(request.license_plate, request.inferredPlateMode)
            // The weighted spacer takes all free width, pushing the status chip to the right edge.
            Spacer(Modifier.weight(1f))
            StatusChip(request.uiStatus)
        }
        Spacer(Modifier.height(10.dp))
        Text(
            text = request.brand ?: "Автомобиль",
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            color = OTK.ink,
            letterSpacing = (-0.2).sp,
        )
        request.purposeDisplay?.let {
            Spacer(Modifier.height(2.dp))
            Text(it, fontSize = 13.sp, color = OTK.muted)
        }
        Spacer(Modifier.height(10.dp))
        HorizontalDivider(color = OTK.line.copy(alpha = 0.7f))
        Spacer(Modifier.height(10.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconText(Icons.Outlined.CalendarToday, displayDate(request.visit_date, showYear))
            // Pushes the entrance and request number to the right, leaving the date on the left.
            Spacer(Modifier.weight(1f))
            request.entrance_name?.let {
                IconText(Icons.Outlined.LocationOn, it)
            }
            request.request_number?.let {
                // The 6dp gap is added only when a request number exists, so a lone entrance label
                // has no trailing space.
                Spacer(Modifier.size(6.dp))
                Text(it, fontSize = 11.sp, color = OTK.soft, fontFamily = FontFamily.Monospace)
            }
        }
    }
}

@Composable
private fun IconText(vector: ImageVector, text: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(vector, null, Modifier.size(12.dp), tint = OTK.ink2)
        Spacer(Modifier.size(4.dp))
        Text(text, fontSize = 12.sp, color = OTK.ink2)
    }
}

/**
 * Returns "—" for null or blank input and the raw string when it is not three dash-separated
 * integers.
 */
private fun displayDate(dateStr: String?, showYear: Boolean): String {
    if (dateStr.isNullOrBlank()) return "—"
    // Parse yyyy-MM-dd to check today/tomorrow
    val parts = dateStr.split("-")
    if (parts.size != 3) return dateStr
    val cal = Calendar.getInstance()
    // Zeroing the time fields gives today's local midnight, so exact millisecond equality with the
    // target date works.
    cal.set(Calendar.HOUR_OF_DAY, 0); cal.set(Calendar.MINUTE, 0)
    cal.set(Calendar.SECOND, 0); cal.set(Calendar.MILLISECOND, 0)
    val todayMs = cal.timeInMillis
    val tomorrowMs = (cal.clone() as Calendar).also { it.add(Calendar.DAY_OF_YEAR, 1) }.timeInMillis

    val target = Calendar.getInstance()
    val y = parts[0].toIntOrNull() ?: return dateStr
    val m = parts[1].toIntOrNull() ?: return dateStr
    val d = parts[2].toIntOrNull() ?: return dateStr
    // Calendar months are zero-based, so a month part of 3 becomes index 2; out-of-range parts
    // roll over under Calendar's default lenient mode instead of failing.
    target.set(y, m - 1, d, 0, 0, 0)
    target.set(Calendar.MILLISECOND, 0)

    // With the year shown, the relative words are skipped and the date is always formatted.
    if (!showYear) {
        if (target.timeInMillis == todayMs) return "Сегодня"
        if (target.timeInMillis == tomorrowMs) return "Завтра"
    }

    // Both patterns end with the abbreviated weekday, rendered in Russian by the locale below.
    val pattern = if (showYear) "d MMM yyyy, EEE" else "d MMM, EEE"
    val fmt = SimpleDateFormat(pattern, Locale("ru", "RU"))
    return fmt.format(target.time)
}
