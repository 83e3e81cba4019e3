/*
 * Lets the wrong-role screen end the session by running the repository's logout in a coroutine
 * tied to this view model.
 */
package pw.otk.lk2.feature.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import pw.otk.lk2.data.auth.AuthRepository

/** Backs the wrong-role screen. */
@HiltViewModel
class WrongRoleViewModel @Inject constructor(
    private val auth: AuthRepository,
) : ViewModel() {

    /** Clears the session. */
    fun logout() {
        // Returns at once; the launched logout is cancelled if the view model is cleared before it
        // finishes.
        viewModelScope.launch { auth.logout() }
    }
}
