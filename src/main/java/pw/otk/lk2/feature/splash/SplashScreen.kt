/*
 * Draws a full-screen splash on the theme's ink background: a logo that springs and fades in, a
 * two-line caption, and a row of pulsing dots near the bottom. One boolean flag drives three
 * animateFloatAsState values, and a one-time LaunchedEffect flips it so every entry animation runs
 * together. The caption and dots share one delayed alpha, while the dots pulse on their own
 * infinite transition that the flag does not touch.
 */
package pw.otk.lk2.feature.splash

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pw.otk.lk2.R
import pw.otk.lk2.ui.theme.OTK

@Composable
fun SplashScreen() {
    // Must start false: animateFloatAsState uses its first target as the start value, so starting
    // true would show the final state with no entry animation.
    var animateLogo by remember { mutableStateOf(false) }

    // A damping ratio of 0.5 is below 1, so the spring overshoots: scale climbs from 0.78 past 1
    // and settles back, giving a bounce.
    val logoScale by animateFloatAsState(
        targetValue = if (animateLogo) 1f else 0.78f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 300f),
        label = "logoScale",
    )
    val logoAlpha by animateFloatAsState(
        targetValue = if (animateLogo) 1f else 0f,
        animationSpec = tween(550),
        label = "logoAlpha",
    )
    // Starts 250 ms after the flag flips and lasts 400 ms, so the caption and dots are fully
    // opaque at 650 ms, 100 ms after the logo's 550 ms fade ends.
    val textAlpha by animateFloatAsState(
        targetValue = if (animateLogo) 1f else 0f,
        animationSpec = tween(400, delayMillis = 250),
        label = "textAlpha",
    )

    // The Unit key makes this run once on entering composition and not on recomposition; flipping
    // the flag after the first frame starts all three animations.
    LaunchedEffect(Unit) {
        animateLogo = true
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(OTK.ink),
    ) {
        Column(
            modifier = Modifier.fillMaxSize().padding(bottom = 52.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // With the matching weight below, this splits free height evenly so the logo and
            // caption sit centred above the dots row.
            Spacer(Modifier.weight(1f))

            // scale and alpha only change drawing, so the logo keeps its 120 dp layout slot and
            // nothing around it shifts during the bounce.
            Image(
                painter = painterResource(R.drawable.otk_logo_splash),
                contentDescription = null,
                modifier = Modifier
                    .size(120.dp)
                    .scale(logoScale)
                    .alpha(logoAlpha)
                    .clip(RoundedCornerShape(26.dp)),
            )

            Column(
                modifier = Modifier.padding(top = 24.dp).alpha(textAlpha),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = "ЛИЧНЫЙ КАБИНЕТ",
                    color = Color.White.copy(alpha = 0.45f),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    letterSpacing = 1.5.sp,
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    text = "АБВ",
                    color = Color.White,
                    fontSize = 36.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = (-1).sp,
                )
            }

            Spacer(Modifier.weight(1f))

            // Uses textAlpha so the dots fade in with the caption; the outer Column's 52 dp bottom
            // padding lifts this row off the screen edge.
            Row(
                modifier = Modifier.fillMaxWidth().alpha(textAlpha),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                val transition = rememberInfiniteTransition(label = "dots")
                // Three pulsing dots, each starting a bit later than the previous one
                repeat(3) { i ->
                    val dotScale by transition.animateFloat(
                        initialValue = 1f,
                        targetValue = 1.4f,
                        animationSpec = infiniteRepeatable(
                            animation = tween(450, easing = LinearEasing, delayMillis = i * 150),
                            repeatMode = RepeatMode.Reverse,
                        ),
                        label = "dot$i",
                    )
                    // Because scale comes after padding and only affects drawing, a dot at peak
                    // 1.4 draws about 8.4 dp wide while its 6 dp size and 4 dp gaps stay fixed.
                    Box(
                        modifier = Modifier
                            .padding(horizontal = 4.dp, vertical = 0.dp)
                            .scale(dotScale)
                            .size(6.dp)
                            .clip(CircleShape)
                            .background(Color.White.copy(alpha = 0.35f)),
                    )
                }
            }
        }
    }
}
