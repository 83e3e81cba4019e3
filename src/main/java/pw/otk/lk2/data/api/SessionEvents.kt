/*
 * Process-wide flows that announce session expiry and new push tokens to whoever collects them.
 */
package pw.otk.lk2.data.api

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Простая общая шина событий сессии.
 */
object SessionEvents {
    private val _expired = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val expired = _expired.asSharedFlow()

    private val _pushTokenUpdated = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val pushTokenUpdated = _pushTokenUpdated.asSharedFlow()

    /**
     * tryEmit never suspends, and with no collector the event is lost, since neither flow replays.
     */
    fun postExpired() {
        _expired.tryEmit(Unit)
    }

    fun postPushToken(token: String) {
        _pushTokenUpdated.tryEmit(token)
    }
}
