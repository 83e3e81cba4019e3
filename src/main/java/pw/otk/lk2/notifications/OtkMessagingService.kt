package pw.otk.lk2.notifications

import com.google.firebase.messaging.RemoteMessage
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import pw.otk.lk2.data.api.SessionEvents
import pw.otk.lk2.data.auth.AuthPrefs
import pw.otk.lk2.data.auth.AuthRepository

/** Receives push tokens and messages from Firebase Cloud Messaging. */
class OtkMessagingService : Hilt_OtkMessagingService() {
    @Inject lateinit var prefs: AuthPrefs
    @Inject lateinit var auth: AuthRepository

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onNewToken(token: String) {
        SessionEvents.postPushToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        scope.launch { auth.loadNotifications() }
    }
}
