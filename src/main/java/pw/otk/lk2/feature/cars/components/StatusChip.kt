/*
 * Draws small pill-shaped chips, each a coloured dot followed by a short label. StatusChip picks
 * its colours from a request status, while ActiveChip and BlockedChip use fixed colours and fixed
 * text. All three share the same layout: a circle-clipped row with 9×4 dp padding, a 6 dp dot, a 5
 * dp gap and 12 sp medium-weight text.
 */
package pw.otk.lk2.feature.cars.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pw.otk.lk2.data.cars.EntryRequestUiStatus
import pw.otk.lk2.ui.theme.OTK

@Composable
fun StatusChip(status: EntryRequestUiStatus, modifier: Modifier = Modifier) {
    // The when has no else branch, so adding a status value breaks compilation until it gets a
    // colour triple here. Each triple is dot, background, text. Approved and Entered look
    // identical, as do Used, Done and Unknown. Rejected uses danger for both dot and text.
    val (dot, bg, ink) = when (status) {
        EntryRequestUiStatus.Pending -> Triple(OTK.warn, OTK.warnSoft, OTK.warnInk)
        EntryRequestUiStatus.Approved -> Triple(OTK.accent, OTK.accentSoft, OTK.accentInk)
        EntryRequestUiStatus.Rejected -> Triple(OTK.danger, OTK.dangerSoft, OTK.danger)
        EntryRequestUiStatus.Used -> Triple(OTK.soft, OTK.surfaceAlt, OTK.muted)
        EntryRequestUiStatus.Entered -> Triple(OTK.accent, OTK.accentSoft, OTK.accentInk)
        EntryRequestUiStatus.Done -> Triple(OTK.soft, OTK.surfaceAlt, OTK.muted)
        EntryRequestUiStatus.Unknown -> Triple(OTK.soft, OTK.surfaceAlt, OTK.muted)
    }
    // Clipping before background keeps the fill inside the pill shape. Padding after background
    // makes the fill cover the padded area too.
    Row(
        modifier = modifier
            .clip(CircleShape)
            .background(bg)
            .padding(horizontal = 9.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The dot is sized first and then clipped, which turns the 6 dp square into a circle.
        Box(Modifier.size(6.dp).clip(CircleShape).background(dot))
        Spacer(Modifier.size(5.dp))
        // The slightly negative letter spacing appears only on this chip, not on the two fixed
        // chips below.
        Text(
            status.label,
            color = ink,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            letterSpacing = (-0.1).sp,
        )
    }
}

/**
 * Uses the same palette as the Approved status, but with its own fixed label.
 */
@Composable
fun ActiveChip(modifier: Modifier = Modifier) {
    Row(
        modifier = modifier
            .clip(CircleShape)
            .background(OTK.accentSoft)
            .padding(horizontal = 9.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(6.dp).clip(CircleShape).background(OTK.accent))
        Spacer(Modifier.size(5.dp))
        Text("Активен", color = OTK.accentInk, fontSize = 12.sp, fontWeight = FontWeight.Medium)
    }
}

/**
 * Uses the same colours as the Rejected status, with danger for both the dot and the text.
 */
@Composable
fun BlockedChip(modifier: Modifier = Modifier) {
    Row(
        modifier = modifier
            .clip(CircleShape)
            .background(OTK.dangerSoft)
            .padding(horizontal = 9.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(6.dp).clip(CircleShape).background(OTK.danger))
        Spacer(Modifier.size(5.dp))
        Text("Заблокирован", color = OTK.danger, fontSize = 12.sp, fontWeight = FontWeight.Medium)
    }
}
