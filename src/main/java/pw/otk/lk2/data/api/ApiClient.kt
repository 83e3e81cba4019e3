package pw.otk.lk2.data.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/**
 * HTTP client for the backend API. Every request runs through [okhttp3.Call.execute]
 * on [Dispatchers.IO], so callers may invoke it from any dispatcher.
 *
 * Decoding strategy:
 *  - Try envelope first (`{"data":<ser>, ...}`); if its `data` is null, decode
 *    the whole body directly.
 *  - Fall back to a direct `deserialize<T>` for responses without the envelope.
 */
class ApiClient(
    private val client: OkHttpClient,
    private val cookieJar: PersistentCookieJar,
    val json: Json,
) {
    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    fun clearCookies() {
        cookieJar.clearForHost(ApiConfig.BASE_URL.toHttpUrl().host)
    }

    // ── public API: inline reified methods so callers don't pass serializers ──

    suspend inline fun <reified T : Any> get(path: String): T = requestTyped(path, "GET", null, serializer<T>())

    suspend inline fun <reified T : Any> postNoBody(path: String): T =
        requestTyped(path, "POST", null, serializer<T>())

    suspend inline fun <reified T : Any, reified B : Any> post(path: String, body: B): T {
        val bytes = json.encodeToString(serializer<B>(), body).toByteArray(Charsets.UTF_8)
        return requestTyped(path, "POST", bytes, serializer<T>())
    }

    suspend inline fun <reified T : Any, reified B : Any> put(path: String, body: B): T {
        val bytes = json.encodeToString(serializer<B>(), body).toByteArray(Charsets.UTF_8)
        return requestTyped(path, "PUT", bytes, serializer<T>())
    }

    suspend inline fun <reified T : Any, reified B : Any> deleteWithBody(path: String, body: B): T {
        val bytes = json.encodeToString(serializer<B>(), body).toByteArray(Charsets.UTF_8)
        return requestTyped(path, "DELETE", bytes, serializer<T>())
    }

    suspend inline fun <reified T : Any> delete(path: String): T =
        requestTyped(path, "DELETE", null, serializer<T>())

    /**
     * The second value is the X-Total-Count header, or 0 when it is absent or not an integer.
     */
    suspend inline fun <reified T : Any> getWithTotal(path: String): Pair<T, Int> =
        requestTypedWithTotal(path, "GET", null, serializer<T>())

    /**
     * Serializes a request body to UTF-8 JSON bytes.
     */
    suspend inline fun <reified B : Any> encode(body: B): ByteArray =
        json.encodeToString(serializer<B>(), body).toByteArray(Charsets.UTF_8)

    // ── request pipelines ─────────────────────────────────────────────────────

    @PublishedApi
    internal suspend fun <T : Any> requestTyped(
        path: String, method: String = "GET", body: ByteArray? = null, serializer: KSerializer<T>,
    ): T {
        val data = execute(path, method, body).first
        return decode(data, serializer)
    }

    @PublishedApi
    internal suspend fun <T : Any> requestTypedWithTotal(
        path: String, method: String = "GET", body: ByteArray? = null, serializer: KSerializer<T>,
    ): Pair<T, Int> {
        val (data, total) = execute(path, method, body)
        return decode(data, serializer) to total
    }

    /**
     * Run the request on [Dispatchers.IO] using the blocking [okhttp3.Call.execute].
     * Returns the response bytes and the `X-Total-Count` header (0 when absent or invalid).
     */
    private suspend fun execute(path: String, method: String, body: ByteArray?): Pair<ByteArray, Int> =
        withContext(Dispatchers.IO) {
            // OkHttp rejects a body on GET but requires one on POST and PUT, so body-less calls
            // other than GET send an empty JSON body.
            val requestBody: RequestBody? = when {
                body != null -> body.toRequestBody(jsonMediaType)
                method == "GET" -> null
                else -> ByteArray(0).toRequestBody(jsonMediaType)
            }
            val request = Request.Builder()
                .url(ApiConfig.url(path))
                .method(method, requestBody)
                .header("Accept", "application/json")
                .apply { if (body != null) header("Content-Type", "application/json") }
                .build()
            // Only IOException is wrapped as Transport; HTTP status errors are raised below, after
            // the body is read.
            val response = try {
                client.newCall(request).execute()
            } catch (e: IOException) {
                throw ApiException.Transport(e)
            }
            // use closes the response on every path, including the throws for non-2xx codes.
            response.use { resp ->
                val data = resp.body?.bytes() ?: ByteArray(0)
                val total = resp.header("X-Total-Count")?.toIntOrNull() ?: 0
                if (resp.code !in 200..299) {
                    // For an error, the message is the envelope's message, else its error field,
                    // else null when the body is not an envelope.
                    val msg = try {
                        val err = json.decodeFromString(ApiEnvelope.serializer(EmptyData.serializer()), String(data, Charsets.UTF_8))
                        err.message ?: err.error
                    } catch (e: SerializationException) { null }
                    // A 401 signals session expiry before the exception is thrown, so listeners
                    // see it even if the caller catches the exception.
                    if (resp.code == 401) SessionEvents.postExpired()
                    throw ApiException.Http(resp.code, msg)
                }
                data to total
            }
        }

    private fun <T : Any> decode(data: ByteArray, ser: KSerializer<T>): T {
        val text = String(data, Charsets.UTF_8)
        // Try the envelope shape first.
        return try {
            val env = json.decodeFromString(ApiEnvelope.serializer(ser), text)
            // A body that parses as an envelope but has null data is decoded whole as T.
            env.data ?: json.decodeFromString(ser, text)
        } catch (e: SerializationException) {
            // Fall back to a direct deserialize. Let ser errors flow up as ApiException.Decoding.
            try { json.decodeFromString(ser, text) }
            catch (e2: SerializationException) { throw ApiException.Decoding(e2) }
        }
    }
}
