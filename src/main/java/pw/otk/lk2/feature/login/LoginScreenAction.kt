package pw.otk.lk2.feature.login

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager

/** Forwards the captured login screen state to [loginScreenAction]. */
internal class LoginScreenAction(
    val enabled: Boolean,
    val focusManager: FocusManager,
    val model: LoginViewModel,
    val loadingState: State<Boolean>,
    val emailState: MutableState<String>,
    val passwordState: MutableState<String>,
    val errorState: MutableState<String?>,
) : () -> Unit {
    /**
     * enabled is fixed when this object is built, while the State holders are read whenever
     * loginScreenAction uses them.
     */
    override fun invoke() {
        loginScreenAction(
            enabled = enabled,
            focusManager = focusManager,
            model = model,
            loadingState = loadingState,
            emailState = emailState,
            passwordState = passwordState,
            errorState = errorState,
        )
    }
}
