/*
 * Decodes the picked image at the given URI with decodeUriToJpeg and writes the bytes into a
 * Compose state.
 */
package pw.otk.lk2.feature.staff

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState

internal class PickPhotoLoader(
    private val appContext: Context,
    private val uri: Uri,
    private val target: MutableState<ByteArray?>,
) {
    suspend operator fun invoke() {
        val bytes = decodeUriToJpeg(appContext, uri)
        // A null result keeps the previous bytes.
        if (bytes != null) target.value = bytes
    }
}
