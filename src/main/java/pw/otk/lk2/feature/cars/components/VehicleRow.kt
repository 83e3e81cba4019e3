/*
 * Draws one vehicle as a rounded, tappable card. A header row shows the plate badge and an
 * optional status chip, followed by the display name and a divider. Below that come an optional
 * driver line and one line per entrance. Tapping anywhere on the card calls onClick. A blocked
 * vehicle gets a faint danger-coloured border and the blocked chip. Sections whose data is null or
 * empty are left out entirely.
 */
package pw.otk.lk2.feature.cars.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pw.otk.lk2.data.cars.Vehicle
import pw.otk.lk2.ui.theme.OTK

@Composable
fun VehicleRow(vehicle: Vehicle, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val blocked = vehicle.isBlocked
    // A blocked vehicle uses the danger colour at 30% alpha for its border; any other vehicle uses
    // the ordinary line colour.
    val border = if (blocked) OTK.danger.copy(alpha = 0.3f) else OTK.line
    val shape = RoundedCornerShape(16.dp)

    // Clip comes first so the background and click ripple follow the 16dp corners. Clickable sits
    // before padding, so the 14dp inner margin also responds to taps.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(OTK.surface)
            .border(1.dp, border, shape)
            .clickable(onClick = onClick)
            .padding(14.dp),
    ) {
        // Header row: plate + state pill
        Row(verticalAlignment = Alignment.CenterVertically) {
            PlateBadge(plate = vehicle.license_plate, mode = vehicle.inferredPlateMode)
            // The weighted spacer takes all the free width, which pushes the chip to the right
            // edge.
            Spacer(Modifier.weight(1f))
            // Blocked is checked first, so a vehicle that is both blocked and active shows only
            // BlockedChip. A vehicle that is neither shows no chip.
            when {
                blocked -> BlockedChip()
                vehicle.isActive -> ActiveChip()
            }
        }

        Spacer(Modifier.height(10.dp))

        // Display name
        Text(
            text = vehicle.displayName.ifEmpty { "Автомобиль" },
            color = OTK.ink,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = (-0.2).sp,
        )

        Spacer(Modifier.height(10.dp))
        HorizontalDivider(color = OTK.line.copy(alpha = 0.7f))

        // Driver
        if (!vehicle.driver_name.isNullOrEmpty()) {
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.Person, null, modifier = Modifier.size(12.dp), tint = OTK.muted)
                Spacer(Modifier.width(8.dp))
                Text(
                    vehicle.driver_name, color = OTK.ink2, fontSize = 13.sp, fontWeight = FontWeight.Medium,
                )
                if (!vehicle.driver_phone.isNullOrEmpty()) {
                    // The phone is pushed to the right edge only when one exists; otherwise the
                    // name stays left-aligned alone.
                    Spacer(Modifier.weight(1f))
                    Text(
                        vehicle.driver_phone, color = OTK.muted, fontSize = 12.sp,
                        fontFamily = FontFamily.Monospace,
                    )
                }
            }
        }

        // Entrances
        if (!vehicle.entrances.isNullOrEmpty()) {
            Spacer(Modifier.height(6.dp))
            // Each entrance gets its own row with 4dp top padding, on top of the single 6dp spacer
            // above the list.
            vehicle.entrances.forEach { entrance ->
                Row(
                    modifier = Modifier.padding(top = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Outlined.LocationOn, null, modifier = Modifier.size(12.dp), tint = OTK.muted)
                    Spacer(Modifier.width(8.dp))
                    Text(entrance.name, color = OTK.ink2, fontSize = 12.sp)
                    // The property name is appended after a middle dot only when present, so
                    // entrances without one show just their name.
                    if (!entrance.property_name.isNullOrEmpty()) {
                        Spacer(Modifier.width(4.dp))
                        Text("· ${entrance.property_name}", color = OTK.soft, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}
