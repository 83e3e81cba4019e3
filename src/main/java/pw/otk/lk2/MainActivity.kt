package pw.otk.lk2

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import javax.inject.Inject
import kotlinx.coroutines.launch
import pw.otk.lk2.data.auth.AuthRepository
import pw.otk.lk2.data.auth.AuthState
import pw.otk.lk2.feature.main.MainViewModel
import pw.otk.lk2.feature.root.RootScreen
import pw.otk.lk2.notifications.OtkMessagingService
import pw.otk.lk2.ui.theme.LKOTKTheme

class MainActivity : Hilt_MainActivity() {
    @Inject lateinit var auth: AuthRepository

    // The same activity-scoped instance the tab screens get from hiltViewModel().
    private val mainViewModel: MainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { LKOTKTheme { RootScreen() } }
        // A recreation (turning the phone) keeps the shown request and does not open it again.
        if (savedInstanceState == null) openEntryRequest(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        openEntryRequest(intent)
    }

    override fun onResume() {
        super.onResume()
        if (auth.state.value is AuthState.LoggedIn) {
            lifecycleScope.launch {
                auth.silentRefresh()
                auth.loadNotifications()
            }
        }
    }

    /** An entry request named by a push notification's tap opens in the Cars tab. */
    private fun openEntryRequest(intent: Intent?) {
        val id = intent?.getIntExtra(OtkMessagingService.EXTRA_ENTRY_REQUEST_ID, 0) ?: 0
        if (id > 0) mainViewModel.requestOpenEntryRequest(id)
    }
}
