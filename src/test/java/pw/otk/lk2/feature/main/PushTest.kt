/*
 * Tests the push service by calling its callbacks directly, as the Firebase library would. One
 * test checks that a new token is stored as a device on the backend and removed on logout; the
 * other posts a notification for an entry request, opens it through its content intent and checks
 * the request's screen, then recreates the activity to check the request is not reopened.
 */
package pw.otk.lk2.feature.main

import android.Manifest
import android.app.NotificationManager
import android.content.pm.PackageManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pw.otk.lk2.BackendRule
import pw.otk.lk2.Users
import pw.otk.lk2.app
import pw.otk.lk2.launchApp
import pw.otk.lk2.notifications.OtkMessagingService
import pw.otk.lk2.signIn
import pw.otk.lk2.waitFor
import pw.otk.lk2.waitForText

/** Push: Firebase hands the service a token or a message, as its library would. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    @get:Rule val server = BackendRule()
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * True if any stored device row carries this token; rows without device_token are skipped by
     * the safe calls.
     */
    private fun registered(token: String) =
        server.backend.records("devices").any { it["device_token"]?.jsonPrimitive?.content == token }

    @Test
    fun newTokenReachesTheBackendAndLogoutRemovesIt() {
        signIn(Users.ONE_TENANT)
        launchApp()
        compose.waitForText("Главная")
        // setupService creates the service and runs its onCreate before the token is handed over.
        Robolectric.setupService(OtkMessagingService::class.java).onNewToken("push-token-1")
        // Registration is asynchronous, so the backend is polled.
        compose.waitFor("the device") { registered("push-token-1") }
        // Logout blocks on the IO dispatcher, so the device row must already be gone when it
        // returns.
        runBlocking(Dispatchers.IO) { app().auth.logout() }
        assertFalse(registered("push-token-1"))
    }

    @Test
    fun messageOpensItsEntryRequest() {
        signIn(Users.TWO_TENANTS, tenantId = 1)
        // The first entry request of tenant 1 supplies the id sent in the push data and the notes
        // checked on screen.
        val request = server.backend.records("entry_requests").first { it["tenant_id"]!!.jsonPrimitive.int == 1 }
        val id = request["id"]!!.jsonPrimitive.int
        Robolectric.setupService(OtkMessagingService::class.java).onMessageReceived(
            RemoteMessage.Builder("server").addData("entry_request_id", "$id").addData("title", "Машина прибыла").build(),
        )
        val manager = app().getSystemService(NotificationManager::class.java)!!
        // single fails unless exactly one notification was posted.
        val posted = shadowOf(manager).allNotifications.single()
        val permissions = app().packageManager.getPackageInfo(app().packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        // The manifest must request POST_NOTIFICATIONS, which Android 13 and later need before a
        // notification can show.
        assertTrue(Manifest.permission.POST_NOTIFICATIONS in permissions!!)
        // savedIntent is the intent inside the notification's PendingIntent, so launching with it
        // acts like tapping the notification.
        val scenario = launchApp(shadowOf(posted.contentIntent).savedIntent)
        compose.waitForText("СТАТУС ОБРАБОТКИ")
        compose.waitForText(request["notes"]!!.jsonPrimitive.content)
        // Turning the phone recreates the activity, which does not open the request again.
        scenario.onActivity { ViewModelProvider(it)[MainViewModel::class.java].selectTab(AppTab.Home) }
        scenario.recreate()
        scenario.onActivity { assertEquals(AppTab.Home, ViewModelProvider(it)[MainViewModel::class.java].activeTab.value) }
    }
}
