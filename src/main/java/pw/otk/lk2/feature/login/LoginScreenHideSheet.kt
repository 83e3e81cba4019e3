package pw.otk.lk2.feature.login

import androidx.compose.material3.SheetState

/** Hides the given bottom sheet. */
internal suspend fun hideLoginSheet(state: SheetState) {
    // Suspends until the hide finishes, so it must be called from a coroutine.
    state.hide()
}
