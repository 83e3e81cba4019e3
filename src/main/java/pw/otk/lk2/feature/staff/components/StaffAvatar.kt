/*
 * Draws an employee avatar in Compose. An outer Box sizes and clips it to a rounded square, fades
 * it for dismissed employees and draws a border tinted by the employee's hue. Inside, it either
 * loads the photo URL with Coil or, with no photo, shows initials on a background of the same hue.
 * The private HSV helpers turn one hue into both the pale background and the darker border.
 */
package pw.otk.lk2.feature.staff.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import pw.otk.lk2.data.staff.Employee
import pw.otk.lk2.ui.theme.OTK

/**
 * Аватар сотрудника: скруглённый квадрат с радиусом 30% размера, фон и рамка по оттенку сотрудника.
 * Уволенный — приглушённый (фото с пониженной насыщенностью, весь аватар полупрозрачный).
 */
@Composable
fun StaffAvatar(employee: Employee, size: Dp = 42.dp) {
    // Corner radius scales with size: at the default 42.dp it is 12.6.dp.
    val shape = RoundedCornerShape(size * 0.3f)
    // Used only in the no-photo branch.
    val bg = avatarBg(employee.avatarHueDeg)
    // Рамка того же оттенка, что и фон, с прозрачностью 0.5.
    val border = avatarBorder(employee.avatarHueDeg).copy(alpha = 0.5f)

    // The clip comes before the content, so the photo and fallback box get the rounded corners.
    // The 0.65 alpha fades photo, initials and border together.
    Box(
        modifier = Modifier
            .size(size)
            .clip(shape)
            .alpha(if (employee.isDismissed) 0.65f else 1f)
            .border(1.dp, border, shape),
        contentAlignment = Alignment.Center,
    ) {
        val photo = employee.photoUrl
        if (photo != null) {
            // Уволенным снижаем насыщенность фото.
            val grayscale =
                if (employee.isDismissed) {
                    // Stacks with the outer alpha, so a dismissed photo is both faded and
                    // desaturated.
                    ColorFilter.colorMatrix(
                        // насыщенность 0.35: сохраняется 35% цвета
                        ColorMatrix().apply { setToSaturation(0.35f) }
                    )
                } else null
            // Crop fills the whole square. The outer clip then trims the corners.
            AsyncImage(
                model = photo,
                contentDescription = null,
                modifier = Modifier.size(size),
                contentScale = ContentScale.Crop,
                colorFilter = grayscale,
            )
        } else {
            Box(
                modifier = Modifier
                    .size(size)
                    .background(bg),
                contentAlignment = Alignment.Center,
            ) {
                // The size in dp becomes the text size in sp: 42.dp gives 15.12.sp.
                Text(
                    text = employee.initials,
                    color = OTK.ink,
                    fontSize = (size.value * 0.36f).sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 0.2.sp,
                )
            }
        }
    }
}

// Цвета фона и рамки аватара по оттенку (HSV).
private fun avatarBg(hueDeg: Float): Color = Color.hsv(hueDeg, 0.22f, 0.93f)
/**
 * Same hue as the background, with higher saturation and lower value, so it comes out darker. The
 * caller then halves its alpha.
 */
private fun avatarBorder(hueDeg: Float): Color = Color.hsv(hueDeg, 0.32f, 0.80f)
