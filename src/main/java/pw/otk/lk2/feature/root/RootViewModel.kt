/*
 * Exposes the repository's session state unchanged and starts restoring the session once, when the
 * ViewModel is created.
 */
package pw.otk.lk2.feature.root

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import pw.otk.lk2.data.auth.AuthRepository
import pw.otk.lk2.data.auth.AuthState

/** Restores the session at start; the root screen follows [state]. */
@HiltViewModel
class RootViewModel @Inject constructor(
    private val auth: AuthRepository,
) : ViewModel() {

    val state: StateFlow<AuthState> = auth.state

    init {
        // Runs in viewModelScope, so the bootstrap is cancelled if the ViewModel is cleared before
        // it ends.
        viewModelScope.launch { auth.bootstrap() }
    }
}
