/*
 * Exposes login and forgot-password actions to the login screen. Login busy and error state are
 * read from AuthRepository, so login only launches the repository call and the screen observes
 * those flows. The forgot-password flow keeps its own state in forgotState. It moves from Idle to
 * Sending, then to Sent or Error, and returns to Idle only through resetForgot.
 */
package pw.otk.lk2.feature.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import pw.otk.lk2.data.api.ApiClient
import pw.otk.lk2.data.api.EmptyData
import pw.otk.lk2.data.auth.AuthRepository
import pw.otk.lk2.data.auth.ForgotPasswordBody

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val auth: AuthRepository,
    private val client: ApiClient,
) : ViewModel() {

    val isBusy: StateFlow<Boolean> = auth.isBusy
    val errorMessage: StateFlow<String?> = auth.errorMessage

    sealed class ForgotState {
        data object Idle : ForgotState()
        data object Sending : ForgotState()
        data class Sent(val email: String) : ForgotState()
        data class Error(val message: String) : ForgotState()
    }

    private val _forgotState = MutableStateFlow<ForgotState>(ForgotState.Idle)
    val forgotState: StateFlow<ForgotState> = _forgotState.asStateFlow()

    fun login(email: String, password: String, remember: Boolean) {
        viewModelScope.launch {
            auth.login(email, password, remember)
        }
    }

    fun clearError() {
        auth.clearError()
    }

    fun sendForgotPassword(email: String) {
        viewModelScope.launch {
            // Set before the request starts so the screen can show progress. A second call while
            // Sending is not guarded and starts another request.
            _forgotState.value = ForgotState.Sending
            try {
                // The body is serialized with the client's own Json instance and sent as UTF-8
                // bytes. The EmptyData result is discarded, so success means only that
                // requestTyped returned without throwing.
                val body = client.json.encodeToString(
                    ForgotPasswordBody.serializer(),
                    ForgotPasswordBody(email)
                ).toByteArray(Charsets.UTF_8)
                client.requestTyped(
                    "/api/auth/forgot-password",
                    "POST",
                    body,
                    EmptyData.serializer()
                )
                _forgotState.value = ForgotState.Sent(email)
            } catch (e: Exception) {
                // Any exception thrown inside the try ends here. A null exception message falls
                // back to a fixed text.
                _forgotState.value = ForgotState.Error(
                    message = e.message ?: "Ошибка отправки"
                )
            }
        }
    }

    /**
     * The only path back to Idle, so the screen must call this before the flow can show a fresh
     * form.
     */
    fun resetForgot() {
        _forgotState.value = ForgotState.Idle
    }
}
