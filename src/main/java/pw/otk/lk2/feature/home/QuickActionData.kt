package pw.otk.lk2.feature.home

import androidx.compose.ui.graphics.vector.ImageVector

// Icon, texts and click handler of one quick action
internal data class QuickActionData(
    val icon: ImageVector,
    val title: String,
    val subtitle: String,
    val accent: Boolean = false,
    val onClick: () -> Unit,
)
