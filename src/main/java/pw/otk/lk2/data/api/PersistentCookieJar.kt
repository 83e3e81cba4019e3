/*
 * Keeps OkHttp cookies in a concurrent map and mirrors it to a DataStore preference as one JSON
 * list. The constructor blocks once to load that list. After that, requests read only from memory,
 * and every change ends in persist, which rewrites the whole list in the background.
 */
package pw.otk.lk2.data.api

import android.content.Context

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

private val Context.cookieDataStore by preferencesDataStore(name = "otk_cookies")
private val COOKIES_KEY = stringPreferencesKey("cookies_json")
/**
 * Хранилище cookie для OkHttp, сохраняющее их в DataStore (JSON).
 */
class PersistentCookieJar(context: Context) : CookieJar {
    private val appCtx = context.applicationContext
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    // Keyed by key(), so a cookie with the same domain, path and name replaces the earlier one,
    // while equal names on different paths are kept side by side.
    private val store = ConcurrentHashMap<String, Cookie>()
    private val writeLock = Mutex()
    init {
        // Первичная загрузка
        runBlocking {
            val prefs = appCtx.cookieDataStore.data.first()
            val storedJson = prefs[COOKIES_KEY]
            if (!storedJson.isNullOrEmpty()) {
                // A stored value that fails to decode leaves the jar empty, because runCatching
                // drops the error.
                runCatching {
                    val list = Json.decodeFromString(ListSerializer(StoredCookie.serializer()), storedJson)
                    val now = System.currentTimeMillis()
                    // Stored cookies already past their expiry are skipped, and an expiresAt of
                    // zero counts as never expiring.
                    list.forEach { sc ->
                        if (sc.expiresAt != 0L && sc.expiresAt <= now) return@forEach
                        val cookie = sc.toCookie()
                        store[cookie.key()] = cookie
                    }
                }
            }
        }
    }
    private fun Cookie.key(): String =
        "${this.domain}|${this.path}|${this.name}"
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        val now = System.currentTimeMillis()
        var changed = false
        // An expiry between 1 and now means deletion: expiresAt 1000 with now 5000 removes the
        // entry, while zero or a future time stores the cookie.
        cookies.forEach { c ->
            if (c.expiresAt in 1..now) {
                if (store.remove(c.key()) != null) changed = true
            } else {
                store[c.key()] = c
                changed = true
            }
        }
        if (changed) persist()
    }
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val now = System.currentTimeMillis()
        // Expired cookies are purged on each request, so the saved JSON drops them too.
        val expired = store.values.filter { it.expiresAt in 1..now }
        if (expired.isNotEmpty()) {
            expired.forEach { store.remove(it.key()) }
            persist()
        }
        // Cookie.matches applies OkHttp's domain, path and secure checks to the request URL.
        return store.values.filter { it.matches(url) }
    }
    fun clearForHost(host: String) {
        // Matches by substring, so a host also clears its subdomains and any other domain
        // containing that text. A write follows even when nothing matched.
        val toRemove = store.values.filter { it.domain.contains(host) }
        toRemove.forEach { store.remove(it.key()) }
        persist()
    }
    fun clearAll() {
        store.clear()
        persist()
    }
    private fun persist() {
        // Writes run one at a time and each snapshots the store when its turn comes, so the last
        // write holds the newest cookies whatever order the launches run in.
        scope.launch {
            writeLock.withLock {
                val snapshot = store.values.map { it.toStored() }
                val json = Json.encodeToString(ListSerializer(StoredCookie.serializer()), snapshot)
                appCtx.cookieDataStore.edit { it[COOKIES_KEY] = json }
            }
        }
    }
}
private fun Cookie.toStored(): StoredCookie = StoredCookie(
    name = name,
    value = value,
    expiresAt = expiresAt,
    domain = domain,
    path = path,
    secure = secure,
    httpOnly = httpOnly,
    hostOnly = hostOnly
)
private fun StoredCookie.toCookie(): Cookie {
    val b = Cookie.Builder()
        .name(name)
        .value(value)
        .expiresAt(expiresAt)
        .path(path)
    // hostOnly picks the builder call that restores exact-host matching rather than
    // domain-and-subdomain matching.
    if (hostOnly) b.hostOnlyDomain(domain) else b.domain(domain)
    if (secure) b.secure()
    if (httpOnly) b.httpOnly()
    return b.build()
}
