package pw.otk.lk2.data.auth

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

// Top-level delegate so the underlying datastore instance is process-wide and
// shared between callers.
private val Context.authDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "otk_auth_prefs",
)

/**
 * Persisted auth settings: the selected tenant id and the last stored push
 * device token. Passing null to a setter removes the stored value.
 */
@Singleton
class AuthPrefs @Inject constructor(
    @ApplicationContext private val context: Context,
) {

    // These key names are what is stored on disk; renaming one makes previously saved values
    // unreadable.
    private val tenantKey = intPreferencesKey("selected_tenant_id")
    private val pushTokenKey = stringPreferencesKey("push_device_token")

    // Takes a single snapshot with first() rather than observing changes; returns null when no
    // tenant was ever stored or it was cleared.
    suspend fun getSelectedTenantId(): Int? =
        context.authDataStore.data.map { it[tenantKey] }.first()

    suspend fun setSelectedTenantId(id: Int?) {
        // edit applies the change as one atomic read-modify-write and suspends until it has been
        // persisted.
        context.authDataStore.edit { prefs ->
            if (id == null) prefs.remove(tenantKey) else prefs[tenantKey] = id
        }
    }

    suspend fun getPushToken(): String? =
        context.authDataStore.data.map { it[pushTokenKey] }.first()

    suspend fun setPushToken(token: String?) {
        context.authDataStore.edit { prefs ->
            if (token == null) prefs.remove(pushTokenKey) else prefs[pushTokenKey] = token
        }
    }
}
