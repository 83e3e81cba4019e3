/*
 * Builds the tenant login screen in Compose and its forgot-password bottom sheet, both driven by
 * one LoginViewModel. LoginScreen keeps the typed email, password, remember flag and the two
 * overlay flags in saveable local state. It reads busy and error state from the model's flows and
 * hands the trimmed email, raw password and flag to model.login. The sheet is composed only while
 * showForgot is true, and ForgotPasswordContent reads model.forgotState to choose between the
 * request form and the sent confirmation. Both ways of closing the sheet call resetForgot.
 */
package pw.otk.lk2.feature.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.MailOutline
import androidx.compose.material.icons.outlined.Send
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import kotlinx.coroutines.launch
import pw.otk.lk2.R
import pw.otk.lk2.ui.components.OTKFormTextField
import pw.otk.lk2.ui.components.OTKLabeledField
import pw.otk.lk2.ui.components.OTKPasswordField
import pw.otk.lk2.ui.components.OTKPrimaryButton
import pw.otk.lk2.ui.theme.OTK

/**
 * Экран входа:
 *  - лого и подпись «ЛИЧНЫЙ КАБИНЕТ»;
 *  - заголовок из двух строк с переносом;
 *  - поля почты и пароля;
 *  - «Запомнить меня» + «Забыли пароль?» (bottom sheet);
 *  - ссылка «Запросить у УК» (AlertDialog);
 *  - кнопка «Войти в кабинет».
 */
@Composable
fun LoginScreen(model: LoginViewModel = hiltViewModel()) {
    // isBusy turns on the button spinner and blocks onLogin. A non-null errorMessage shows the red
    // banner above the button.
    val isBusy by model.isBusy.collectAsState()
    val errorMessage by model.errorMessage.collectAsState()

    // rememberSaveable keeps these values across configuration changes such as rotation, so a
    // half-filled form and an open sheet or dialog are restored.
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    // Starts as true, so login receives true unless the user has tapped the row.
    var rememberMe by rememberSaveable { mutableStateOf(true) }
    var showForgot by rememberSaveable { mutableStateOf(false) }
    var showAccess by rememberSaveable { mutableStateOf(false) }

    // Email must contain a non-whitespace character, but any password character counts. For
    // example, email "  a@b " with password " " gives true, and login then gets "a@b" and " "
    // unchanged.
    val canSubmit = email.isNotBlank() && password.isNotEmpty()
    val focus = LocalFocusManager.current

    // Shared by the button and the password field's Done key, so both paths go through the same
    // canSubmit and isBusy guard.
    val onLogin: () -> Unit = {
        if (canSubmit && !isBusy) {
            // Dropping focus from the fields before the request normally closes the software
            // keyboard.
            focus.clearFocus()
            model.login(email.trim(), password, rememberMe)
        }
    }

    // The sheet and dialog below open in their own windows, so their position inside this Box does
    // not affect the form layout.
    Box(Modifier.fillMaxSize().background(OTK.bg)) {
        // systemBarsPadding comes before verticalScroll, so the insets stay fixed outside the
        // scrolling area. The paddings after it are applied inside the scrolled content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp)
                .padding(top = 72.dp, bottom = 32.dp),
        ) {
            // Шапка с логотипом.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A null contentDescription marks the logo as decorative, so accessibility
                // services skip it.
                Image(
                    painter = painterResource(R.drawable.otk_logo),
                    contentDescription = null,
                    modifier = Modifier.size(56.dp).clip(RoundedCornerShape(14.dp)),
                    contentScale = ContentScale.Crop,
                )
                Spacer(Modifier.size(12.dp))
                Column {
                    Text(
                        "ОТК",
                        color = OTK.ink,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = (-0.4).sp,
                    )
                    Text(
                        "ЛИЧНЫЙ КАБИНЕТ",
                        color = OTK.muted,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium,
                        letterSpacing = 1.0.sp,
                    )
                }
            }
            Spacer(Modifier.height(22.dp))

            // Заголовок в две строки.
            Text(
                text = "Личный кабинет\nарендатора",
                color = OTK.ink,
                fontSize = 34.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = (-1.2).sp,
                lineHeight = 38.sp,
            )
            Spacer(Modifier.height(32.dp))

            // Почта + пароль.
            OTKLabeledField(
                value = email,
                onValueChange = { email = it },
                label = "Почта",
                leadingIcon = Icons.Outlined.MailOutline,
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Next,
            )
            Spacer(Modifier.height(10.dp))
            OTKPasswordField(
                value = password,
                onValueChange = { password = it },
                imeAction = ImeAction.Done,
                keyboardActions = KeyboardActions(onDone = { onLogin() }),
            )
            Spacer(Modifier.height(18.dp))

            // Чекбокс + forgot.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The click target covers both the box and the label, and each tap flips
                // rememberMe.
                Row(
                    modifier = Modifier.clickable { rememberMe = !rememberMe },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Draws the checkbox by hand. When checked it is filled with ink and its
                    // border is transparent, and when unchecked it shows the surface colour with a
                    // lineStrong border. The 1.5dp border is drawn in both states, so the box
                    // keeps the same look size either way.
                    Box(
                        modifier = Modifier
                            .size(18.dp)
                            .clip(RoundedCornerShape(5.dp))
                            .background(if (rememberMe) OTK.ink else OTK.surface)
                            .border(
                                1.5.dp,
                                if (rememberMe) Color.Transparent else OTK.lineStrong,
                                RoundedCornerShape(5.dp),
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The white check mark is composed only while the flag is true.
                        if (rememberMe) {
                            Icon(
                                Icons.Outlined.Check,
                                contentDescription = null,
                                tint = Color.White,
                                modifier = Modifier.size(12.dp),
                            )
                        }
                    }
                    Spacer(Modifier.size(8.dp))
                    Text(
                        "Запомнить меня",
                        color = OTK.ink2,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
                // The weighted spacer takes all free width, which pushes «Забыли пароль?» to the
                // right edge.
                Spacer(Modifier.weight(1f))
                // Only sets the flag and calls nothing on the model. The sheet then opens with
                // whatever email is typed at that moment.
                Text(
                    "Забыли пароль?",
                    color = OTK.ink,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.clickable { showForgot = true },
                )
            }
            Spacer(Modifier.height(24.dp))

            // Сообщение об ошибке (если есть).
            if (errorMessage != null) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(OTK.dangerSoft)
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        Icons.Outlined.ErrorOutline,
                        contentDescription = null,
                        tint = OTK.danger,
                        modifier = Modifier.size(18.dp),
                    )
                    Spacer(Modifier.size(8.dp))
                    // errorMessage is a delegated property, so Kotlin cannot smart-cast it after
                    // the null check, and orEmpty supplies the non-null String that Text needs.
                    Text(
                        errorMessage.orEmpty(),
                        color = OTK.danger,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
                Spacer(Modifier.height(14.dp))
            }

            // The button is disabled while canSubmit is false or a login is running; the isBusy
            // check inside onLogin also covers the keyboard's Done action.
            OTKPrimaryButton(
                text = "Войти в кабинет",
                onClick = onLogin,
                enabled = canSubmit,
                isLoading = isBusy,
                trailingIcon = Icons.AutoMirrored.Outlined.ArrowForward,
            )
            Spacer(Modifier.height(14.dp))

            // The whole row is clickable, not only the highlighted phrase. It opens the
            // information dialog.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 6.dp)
                    .clickable { showAccess = true },
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Center,
            ) {
                Text("Нет доступа? ", color = OTK.muted, fontSize = 13.sp)
                Text(
                    "Запросить у УК",
                    color = OTK.ink,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }

        // Forgot password bottom sheet.
        if (showForgot) {
            // skipPartiallyExpanded makes the sheet open straight to full height with no half-open
            // stop. The sheet state and scope are remembered inside this if block, so each opening
            // starts with fresh ones.
            val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
            val scope = rememberCoroutineScope()
            // Called on a swipe down, a scrim tap or the back gesture. It closes the sheet and
            // calls resetForgot, which matches the onDone path below.
            ModalBottomSheet(
                onDismissRequest = {
                    showForgot = false
                    model.resetForgot()
                },
                sheetState = sheetState,
                shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
                containerColor = OTK.surface,
            ) {
                // onDone starts hideLoginSheet in the remembered scope and then clears showForgot
                // and calls resetForgot in the same callback.
                ForgotPasswordContent(
                    prefillEmail = email,
                    model = model,
                    onDone = {
                        scope.launch { hideLoginSheet(sheetState) }
                        showForgot = false
                        model.resetForgot()
                    },
                )
            }
        }

        // «Запросить у УК» — только диалог с подсказкой.
        if (showAccess) {
            // Only shows text and makes no model call. Both the button and dismissing the dialog
            // just clear showAccess.
            AlertDialog(
                onDismissRequest = { showAccess = false },
                title = { Text("Доступ к кабинету") },
                text = {
                    Text(
                        "Чтобы получить доступ, обратитесь в управляющую компанию дома " +
                            "— выпустят приглашение по телефону / e-mail.",
                    )
                },
                confirmButton = {
                    TextButton(onClick = { showAccess = false }) { Text("Понятно") }
                },
            )
        }
    }
}

/**
 * Shows either the reset-request form or the confirmation, depending on the current forgotState.
 * It keeps its own copy of the email, so edits here never change the login field.
 */
@Composable
private fun ForgotPasswordContent(
    prefillEmail: String,
    model: LoginViewModel,
    onDone: () -> Unit,
) {
    val state by model.forgotState.collectAsState()
    // Seeded from the login field. This saveable state is discarded when the sheet leaves
    // composition, so each new opening starts again from prefillEmail.
    var email by rememberSaveable { mutableStateOf(prefillEmail) }
    // Подставляем почту из основного поля, если здесь ещё пусто.
    LaunchedEffect(prefillEmail) {
        // Runs on first composition and whenever prefillEmail changes, but writes only while the
        // sheet field is empty, so text the user typed here is never replaced.
        if (email.isEmpty()) email = prefillEmail
    }
    // The only check before sending is the presence of "@". For example, "a@" enables the button,
    // while "mail.example.com" does not.
    val canSend = email.contains("@")
    val sent = state is LoginViewModel.ForgotState.Sent
    val sending = state is LoginViewModel.ForgotState.Sending
    // null unless the state is Error. The Sending and Error states keep the form visible, and only
    // Sent swaps it for the confirmation.
    val errorMsg = (state as? LoginViewModel.ForgotState.Error)?.message

    Column(modifier = Modifier.padding(22.dp)) {
        Text(
            "Восстановление пароля",
            color = OTK.ink,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = (-0.4).sp,
        )
        Spacer(Modifier.height(8.dp))
        // Once the state becomes Sent, the form and its button are replaced by the message and a
        // single «Готово» button.
        if (sent) {
            // The cast relies on the sent check above. The address shown comes from the Sent
            // state, not from the local field.
            Text(
                "Письмо отправлено на ${(state as LoginViewModel.ForgotState.Sent).email}. " +
                    "Проверьте почту и следуйте инструкции.",
                color = OTK.ink2,
                fontSize = 14.sp,
                lineHeight = 20.sp,
            )
            Spacer(Modifier.height(20.dp))
            // Closes the sheet through onDone, which hides it and resets the model's forgot state.
            OTKPrimaryButton(text = "Готово", onClick = onDone)
        } else {
            Text(
                "Введите email от аккаунта — пришлём ссылку для смены пароля.",
                color = OTK.ink2,
                fontSize = 14.sp,
                lineHeight = 20.sp,
            )
            Spacer(Modifier.height(16.dp))
            // Edits update only the local email.
            OTKFormTextField(
                value = email,
                onValueChange = { email = it },
                placeholder = "mail@example.com",
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Send,
            )
            // The error line is shown under the field only while the state is Error.
            if (errorMsg != null) {
                Spacer(Modifier.height(6.dp))
                Text(errorMsg, color = OTK.danger, fontSize = 12.sp)
            }
            Spacer(Modifier.height(16.dp))
            // Sends the trimmed address. The button is enabled only by canSend, and sending drives
            // its loading indicator.
            OTKPrimaryButton(
                text = "Отправить письмо",
                onClick = { model.sendForgotPassword(email.trim()) },
                enabled = canSend,
                isLoading = sending,
                trailingIcon = Icons.Outlined.Send,
            )
        }
    }
}
