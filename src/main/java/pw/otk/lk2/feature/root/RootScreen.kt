/*
 * Picks the top-level screen from the session state the repository publishes and fades between
 * screens. A logged-in user reaches the main tabs only with the tenant role; any other role gets
 * the wrong-role screen.
 */
package pw.otk.lk2.feature.root

import androidx.compose.animation.Crossfade
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.updateTransition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.hilt.navigation.compose.hiltViewModel
import pw.otk.lk2.data.auth.AuthState
import pw.otk.lk2.data.auth.UserRole
import pw.otk.lk2.feature.auth.WrongRoleScreen
import pw.otk.lk2.feature.login.LoginScreen
import pw.otk.lk2.feature.main.MainTabScreen
import pw.otk.lk2.feature.profile.ProfileCompleteScreen
import pw.otk.lk2.feature.splash.SplashScreen
import pw.otk.lk2.feature.tenant.TenantSelectScreen

/** Shows the screen of the session's state; every screen moves on by changing that state. */
@OptIn(ExperimentalAnimationApi::class)
@Composable
fun RootScreen(vm: RootViewModel = hiltViewModel()) {
    val state by vm.state.collectAsState()
    // Crossfade is keyed by the state's class. A new instance of the same kind, such as
    // NeedsTenant with another tenant list, redraws in place, and only a change of kind fades.
    updateTransition(state, label = "root").Crossfade(contentKey = { it::class }) { s ->
        when (s) {
            AuthState.Loading -> SplashScreen()
            AuthState.LoggedOut -> LoginScreen()
            is AuthState.NeedsTenant -> TenantSelectScreen(tenants = s.tenants)
            is AuthState.NeedsProfile -> ProfileCompleteScreen(email = s.user.email)
            is AuthState.LoggedIn ->
                if (s.user.role == UserRole.Tenant) MainTabScreen(user = s.user) else WrongRoleScreen()
        }
    }
}
