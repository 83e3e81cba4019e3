/*
 * Handles Firebase Cloud Messaging callbacks on a background scope. A new token is saved in
 * AuthPrefs and posted to SessionEvents. Each incoming message becomes a system notification whose
 * tap reopens MainActivity with the message's entry request id, after which the account's
 * notifications are reloaded through AuthRepository.
 */
package pw.otk.lk2.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import pw.otk.lk2.MainActivity
import pw.otk.lk2.R
import pw.otk.lk2.data.api.SessionEvents
import pw.otk.lk2.data.auth.AuthPrefs
import pw.otk.lk2.data.auth.AuthRepository

/** Receives push tokens and messages from Firebase Cloud Messaging. */
class OtkMessagingService : Hilt_OtkMessagingService() {
    @Inject lateinit var prefs: AuthPrefs
    @Inject lateinit var auth: AuthRepository

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later token and message
     * callbacks can still start work on the IO dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** The token is kept; App registers it for the session. */
    override fun onNewToken(token: String) {
        scope.launch {
            prefs.setPushToken(token)
            SessionEvents.postPushToken(token)
        }
    }

    /** Shows the message; a tap opens the entry request it names, if any. */
    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        // The title falls back from the notification payload to the data field and then to the app
        // name. The body falls back to the data field and then to an empty string.
        val title = message.notification?.title ?: data["title"] ?: getString(R.string.app_name)
        val body = message.notification?.body ?: data["body"].orEmpty()
        // A missing or non-numeric id becomes 0; for example "abc" gives 0 and "17" gives 17.
        val requestId = data["entry_request_id"]?.toIntOrNull() ?: 0
        val open = Intent(this, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra(EXTRA_ENTRY_REQUEST_ID, requestId)
        // The id doubles as the request code, so taps for different requests keep separate
        // PendingIntents, while FLAG_UPDATE_CURRENT refreshes the extras of one with the same
        // code.
        val tap = PendingIntent.getActivity(
            this, requestId, open, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val manager = getSystemService(NotificationManager::class.java)!!
        // Android leaves an existing channel as it is, so creating it on every message only
        // registers it the first time.
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Уведомления", NotificationManager.IMPORTANCE_DEFAULT))
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(tap)
            .build()
        // With the id as notification id, a newer message for the same request replaces the older
        // one, and messages without an id all share 0.
        manager.notify(requestId, notification)
        scope.launch { auth.loadNotifications() }
    }

    companion object {
        const val EXTRA_ENTRY_REQUEST_ID = "entry_request_id"
        private const val CHANNEL_ID = "otk_events"
    }
}
