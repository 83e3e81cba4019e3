/*
 * Renders a Material 3 button in the OTK palette at a fixed 52 dp height with 14 dp corners,
 * holding either a 20 dp spinner or the label with an optional icon after it. The disabled state
 * uses the lineStrong container and muted content colours, and it covers both a caller-disabled
 * button and a loading one.
 */
package pw.otk.lk2.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import pw.otk.lk2.ui.theme.OTK

/**
 * Full-width dark button of the sign-in screens; while [isLoading] it shows a spinner and
 * ignores taps.
 */
@Composable
fun OTKPrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isLoading: Boolean = false,
    trailingIcon: ImageVector? = null,
) {
    // For example, enabled = true with isLoading = true still disables the button; it is clickable
    // only when enabled is true and isLoading is false.
    Button(
        onClick = onClick,
        enabled = enabled && !isLoading,
        modifier = modifier.fillMaxWidth().height(52.dp),
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = OTK.ink,
            contentColor = Color.White,
            disabledContainerColor = OTK.lineStrong,
            disabledContentColor = OTK.muted,
        ),
    ) {
        if (isLoading) {
            CircularProgressIndicator(Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                if (trailingIcon != null) {
                    // The 8 dp gap is added only when there is an icon, so a text-only label stays
                    // centred with no trailing space.
                    Spacer(Modifier.width(8.dp))
                    // The icon has no content description, so accessibility services announce only
                    // the label text beside it.
                    Icon(trailingIcon, contentDescription = null, modifier = Modifier.size(18.dp))
                }
            }
        }
    }
}
