package pw.otk.lk2

import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import pw.otk.lk2.data.api.SessionEvents
import pw.otk.lk2.data.auth.AuthRepository

class App : Hilt_App() {
    @Inject lateinit var auth: AuthRepository

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onCreate() {
        super.onCreate()
        // A new push token (kept by OtkMessagingService) is registered for the session.
        scope.launch {
            SessionEvents.pushTokenUpdated.collect { auth.registerDevice() }
        }
    }
}
