/*
 * Builds a light-only Material 3 color scheme from the OTK tokens and wraps the given content in
 * it. A side effect runs after each successful composition and makes the window draw edge to edge
 * with dark system bar icons.
 */
package pw.otk.lk2.ui.theme

import android.app.Activity
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Error containers use dangerSoft as the fill and danger as the text color, and outlines take the
 * line tokens.
 */
private val OTKColorScheme: ColorScheme = lightColorScheme(
    primary = OTK.ink,
    onPrimary = Color.White,
    secondary = OTK.accent,
    onSecondary = Color.White,
    background = OTK.bg,
    onBackground = OTK.ink,
    surface = OTK.surface,
    onSurface = OTK.ink,
    surfaceVariant = OTK.surfaceAlt,
    onSurfaceVariant = OTK.ink2,
    error = OTK.danger,
    onError = Color.White,
    errorContainer = OTK.dangerSoft,
    onErrorContainer = OTK.danger,
    outline = OTK.line,
    outlineVariant = OTK.lineStrong,
)

/** アプリ全体テーマ。ライトのみ（端末システムテーマに依らず）。 */
@Composable
fun LKOTKTheme(content: @Composable () -> Unit) {
    // edge-to-edge。バーは背景と同系のライト外観（濃色アイコン）固定。
    val view = LocalView.current
    // Previews have no real Activity window, so the cast below would fail there, and the bar setup
    // is skipped.
    if (!view.isInEditMode) {
        SideEffect {
            val window = (view.context as Activity).window
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val controller = WindowCompat.getInsetsController(window, view)
            // bg is very light, with a luminance far above 0.5, so this sets true and gives dark
            // status icons. The result follows bg if bg changes.
            controller.isAppearanceLightStatusBars = OTK.bg.luminance() > 0.5f
            controller.isAppearanceLightNavigationBars = true
        }
    }
    MaterialTheme(
        colorScheme = OTKColorScheme,
        typography = OTKTypography,
        content = content,
    )
}
