/*
 * Renders one tappable document entry as a rounded card with a leading icon tile, the title and an
 * optional subtitle, and a trailing action icon. The caller owns the loading flag. While it is
 * true, the tile shows a spinner in place of the type icon and taps are ignored. iconFor picks the
 * leading icon from the HTML flag and then from the MIME type.
 */
package pw.otk.lk2.feature.docs.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.DownloadForOffline
import androidx.compose.material.icons.outlined.GridOn
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.InsertDriveFile
import androidx.compose.material.icons.outlined.PictureAsPdf
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import pw.otk.lk2.data.docs.DocumentItem
import pw.otk.lk2.ui.theme.OTK

@Composable
fun DocumentRow(
    doc: DocumentItem,
    loading: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Clip comes before background and clickable so that the fill and the ripple follow the 14dp
    // corners. Padding comes last, so the padded area is part of the click target too.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(OTK.surface)
            .border(1.dp, OTK.line, RoundedCornerShape(14.dp))
            .clickable(enabled = !loading, onClick = onClick)
            .padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(38.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(OTK.surfaceAlt),
            contentAlignment = Alignment.Center
        ) {
            if (loading) {
                // The spinner uses the same 18dp size as the icon, so the tile looks the same size
                // when loading switches.
                CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp, color = OTK.ink)
            } else {
                Icon(iconFor(doc), null, modifier = Modifier.size(18.dp), tint = OTK.ink)
            }
        }
        // weight(1f) gives the text all the width that is left over, which pushes the trailing
        // icon to the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(doc.title, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = OTK.ink,
                letterSpacing = (-0.2).sp, maxLines = 2)
            // A null or empty subtitle skips both the spacer and the text, so no 2dp gap is left
            // under the title.
            doc.subtitle?.takeIf { it.isNotEmpty() }?.let {
                Spacer(Modifier.height(2.dp))
                Text(it, fontSize = 12.sp, color = OTK.muted, maxLines = 1)
            }
        }
        // HTML entries get a small 14dp arrow, and all other entries get a 20dp download icon.
        Icon(
            if (doc.isHTML) Icons.AutoMirrored.Outlined.KeyboardArrowRight else Icons.Outlined.DownloadForOffline,
            null,
            modifier = Modifier.size(if (doc.isHTML) 14.dp else 20.dp),
            tint = OTK.soft,
        )
    }
}

private fun iconFor(doc: DocumentItem): ImageVector {
    if (doc.isHTML) return Icons.Outlined.Description
    // Lowercasing makes the checks below case-insensitive. A null MIME type falls back to the
    // generic file icon.
    val mime = doc.file_mime?.lowercase() ?: return Icons.Outlined.InsertDriveFile
    // Substring tests run in order and the first match wins. For example,
    // "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" contains "spreadsheet",
    // so it gets GridOn.
    return when {
        "pdf" in mime -> Icons.Outlined.PictureAsPdf
        "image" in mime -> Icons.Outlined.Image
        "excel" in mime || "spreadsheet" in mime -> Icons.Outlined.GridOn
        "word" in mime || "msword" in mime -> Icons.Outlined.Description
        else -> Icons.Outlined.InsertDriveFile
    }
}
