/*
 * Sealed hierarchy of API failures where each subtype sets its own Russian message, and Transport
 * and Decoding keep the original throwable as cause.
 */
package pw.otk.lk2.data.api

sealed class ApiException(message: String) : Exception(message) {

    object InvalidResponse : ApiException("Некорректный ответ сервера")

    /**
     * The server message wins when present; otherwise, for example, status 404 yields "Ошибка
     * сервера (404)".
     */
    class Http(val status: Int, val serverMessage: String? = null) : ApiException(
        serverMessage ?: "Ошибка сервера ($status)",
    )

    class Transport(cause: Throwable) : ApiException(cause.message ?: "Ошибка сети") {
        init {
            initCause(cause)
        }
    }

    class Decoding(cause: Throwable) : ApiException("Ошибка разбора ответа") {
        init {
            initCause(cause)
        }
    }
}
