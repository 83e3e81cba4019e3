/*
 * Defines the app's fixed light color palette as read-only properties on a single object. Theme.kt
 * maps many of these colors into Material color roles, so changing a value here changes those
 * roles as well.
 */
package pw.otk.lk2.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * OTK のカラートークン。ライトのみ。
 */
object OTK {
    val bg = Color(0xFFF6F5F1)
    val surface = Color(0xFFFFFFFF)
    val surfaceAlt = Color(0xFFEFEDE7)

    val ink = Color(0xFF111111)
    val ink2 = Color(0xFF3B3A36)
    val muted = Color(0xFF6F6D66)
    val soft = Color(0xFFA8A59D)
    /**
     * hint holds the same value as soft, so the two colors always match.
     */
    val hint = soft

    val line = Color(0xFFE6E3DB)
    val lineStrong = Color(0xFFD9D5CB)

    // 安心 = 緑、注意 = ごく控えめな amber、危険 = 深い赤。
    val accent = Color(0.22f, 0.55f, 0.35f)
    /**
     * These tokens use float RGB channels in the 0 to 1 range instead of ARGB hex, and alpha
     * defaults to fully opaque.
     */
    val accentSoft = Color(0.9f, 0.96f, 0.92f)
    val accentInk = Color(0.13f, 0.38f, 0.22f)

    val warn = Color(0.85f, 0.62f, 0.12f)
    val warnSoft = Color(1.0f, 0.96f, 0.88f)
    val warnInk = Color(0.36f, 0.25f, 0.02f)

    val danger = Color(0xFFC0392B)
    val dangerSoft = Color(0xFFFBECEB)
}
