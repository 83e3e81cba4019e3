/*
 * Draws a vehicle number plate as one rounded dark row: a narrow colored strip, the plate text in
 * uppercase monospace, and, in Custom mode, a small translucent tag. The mode only picks the strip
 * color and whether the tag appears; apart from its case, the plate string is shown as given.
 */
package pw.otk.lk2.feature.cars.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import pw.otk.lk2.data.cars.PlateMode
import pw.otk.lk2.ui.theme.OTK

/** Dark number plate with a colored region strip. */
@Composable
fun PlateBadge(plate: String, mode: PlateMode, modifier: Modifier = Modifier) {
    // Clip comes before background so the dark fill takes the 8 dp rounded corners, and padding
    // comes last so it insets the content inside that fill.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(OTK.ink)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Region strip
        Box(
            Modifier
                .width(4.dp).height(14.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(
                    if (mode == PlateMode.Ru) Color(1.0f, 0.82f, 0.23f) else Color(0.91f, 0.64f, 0.23f)
                )
        )
        // The strip before this spacer is bright yellow for Ru and orange for every other mode,
        // including Custom.
        Spacer(Modifier.size(7.dp))
        // Uppercasing with Locale.ROOT keeps the result independent of the device locale, and the
        // monospace font gives every character the same width.
        Text(
            plate.uppercase(Locale.ROOT),
            color = Color.White,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = FontFamily.Monospace,
            letterSpacing = 0.4.sp,
        )
        // Only Custom mode adds the tag after the plate; every other mode ends with the plate
        // text.
        if (mode == PlateMode.Custom) {
            Spacer(Modifier.size(7.dp))
            Box(
                Modifier.clip(RoundedCornerShape(4.dp))
                    .background(Color.White.copy(0.12f))
                    .padding(horizontal = 5.dp, vertical = 2.dp)
            ) {
                // Text at 75% white on a 12% white chip keeps the tag dimmer than the plate
                // number.
                Text(
                    "НЕСТАНД.",
                    color = Color.White.copy(0.75f),
                    fontSize = 9.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}
