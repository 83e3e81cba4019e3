/*
 * Draws the settings sheet with three independent sections: profile fields, password change and
 * the arrival notification switch. Every value and flag comes from SettingsViewModel flows, and
 * every edit goes back to the model through callbacks built from it, so the screen keeps no state
 * of its own. Each section has its own saving, ready, success and error flags. The success and
 * error flags drive the message dialogs drawn after the layout, and each dialog stays up until its
 * callback clears the flag.
 */
package pw.otk.lk2.feature.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import pw.otk.lk2.ui.components.OTKFormField
import pw.otk.lk2.ui.components.OTKFormTextField
import pw.otk.lk2.ui.components.OTKPasswordField
import pw.otk.lk2.ui.components.OTKPrimaryButton
import pw.otk.lk2.ui.components.SheetHeader
import pw.otk.lk2.ui.theme.OTK

@Composable
fun SettingsScreen(onClose: () -> Unit, viewModel: SettingsViewModel = hiltViewModel()) {
    val firstName by viewModel.firstName.collectAsState()
    val lastName by viewModel.lastName.collectAsState()
    val middleName by viewModel.middleName.collectAsState()
    val phone by viewModel.phone.collectAsState()
    val isSavingProfile by viewModel.isSavingProfile.collectAsState()
    val profileReady by viewModel.profileReady.collectAsState()
    val profileSuccess by viewModel.profileSuccess.collectAsState()
    val profileError by viewModel.profileError.collectAsState()
    val currentPassword by viewModel.currentPassword.collectAsState()
    val newPassword by viewModel.newPassword.collectAsState()
    val confirmPassword by viewModel.confirmPassword.collectAsState()
    val isSavingPassword by viewModel.isSavingPassword.collectAsState()
    val passwordReady by viewModel.passwordReady.collectAsState()
    val passwordMismatch by viewModel.passwordMismatch.collectAsState()
    val passwordSuccess by viewModel.passwordSuccess.collectAsState()
    val passwordError by viewModel.passwordError.collectAsState()
    val notifyArrival by viewModel.notifyArrival.collectAsState()
    val isSavingNotify by viewModel.isSavingNotify.collectAsState()
    val notifyError by viewModel.notifyError.collectAsState()

    // Runs once per entry into composition. The form is filled first and the settings are
    // refreshed after it, in that order within the same coroutine.
    LaunchedEffect(Unit) {
        viewModel.prefillIfNeeded()
        viewModel.refreshSettings()
    }

    Column(Modifier.fillMaxSize().background(OTK.bg)) {
        SheetHeader(onClose) {
            Text("Настройки", Modifier.weight(1f), color = OTK.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.15).sp)
        }
        HorizontalDivider(color = OTK.line)

        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            SettingsSectionTitle("Профиль")
            // Each field writes back through a callback object built from the view model, such as
            // SetLastName(viewModel); the labels mark surname and name as required and the rest as
            // optional.
            OTKFormField("ФАМИЛИЯ", trailingText = "обязательно") { OTKFormTextField(lastName, SetLastName(viewModel), "Иванов") }
            OTKFormField("ИМЯ", trailingText = "обязательно") { OTKFormTextField(firstName, SetFirstName(viewModel), "Иван") }
            OTKFormField("ОТЧЕСТВО", trailingText = "если есть") { OTKFormTextField(middleName, SetMiddleName(viewModel), "Иванович") }
            OTKFormField("ТЕЛЕФОН", trailingText = "если есть") { OTKFormTextField(phone, SetPhone(viewModel), "+7 ___ ___ __ __", keyboardType = KeyboardType.Phone) }
            // Stays disabled until profileReady and shows a spinner while isSavingProfile.
            OTKPrimaryButton("Сохранить", viewModel::saveProfile, enabled = profileReady, isLoading = isSavingProfile)

            SettingsSectionTitle("Смена пароля")
            // ImeAction.Next on the first two fields lets the keyboard move on to the next
            // password field.
            OTKPasswordField(currentPassword, SetCurrentPassword(viewModel), "Текущий пароль", imeAction = ImeAction.Next)
            OTKPasswordField(newPassword, SetNewPassword(viewModel), "Новый пароль", imeAction = ImeAction.Next)
            Text("Не менее 6 символов", color = OTK.muted, fontSize = 11.5.sp)
            OTKPasswordField(confirmPassword, SetConfirmPassword(viewModel), "Повторите пароль")
            // The mismatch hint follows passwordMismatch from the model; the screen does not
            // compare the fields itself.
            if (passwordMismatch) Text("Пароли не совпадают", color = OTK.danger, fontSize = 11.5.sp)
            // Enabled only when passwordReady, which the model supplies; the six-character hint
            // above is display text only.
            OTKPrimaryButton("Изменить пароль", viewModel::changePassword, enabled = passwordReady, isLoading = isSavingPassword)

            SettingsSectionTitle("Уведомления")
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(OTK.surface)
                    .border(1.dp, OTK.line, RoundedCornerShape(14.dp)).padding(horizontal = 14.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("Прибытие автомобиля по заявке", Modifier.weight(1f), color = OTK.ink, fontSize = 14.sp)
                // Disabled while a notification change is saving, so a second toggle cannot start
                // before the first ends. Its checked state follows notifyArrival from the model
                // rather than the tap itself.
                Switch(
                    checked = notifyArrival,
                    onCheckedChange = viewModel::setNotifyArrival,
                    enabled = !isSavingNotify,
                    colors = SwitchDefaults.colors(checkedTrackColor = OTK.accent),
                )
            }
        }
    }

    // Each dialog shows while its flag or message is set and closes through the matching Clear
    // callback. If several are set at once, all of them are composed and stack.
    if (profileSuccess) SettingsMessage("Готово", "Профиль сохранён", ClearProfileSuccess(viewModel))
    profileError?.let { SettingsMessage("Ошибка", it, ClearProfileError(viewModel)) }
    if (passwordSuccess) SettingsMessage("Готово", "Пароль изменён", ClearPasswordSuccess(viewModel))
    passwordError?.let { SettingsMessage("Ошибка", it, ClearPasswordError(viewModel)) }
    notifyError?.let { SettingsMessage("Ошибка", it, ClearNotifyError(viewModel)) }
}

@Composable
private fun SettingsSectionTitle(title: String) {
    // The top padding adds space above each section, on top of the column's 14 dp spacing.
    Text(title, color = OTK.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold, letterSpacing = (-0.3).sp, modifier = Modifier.padding(top = 8.dp))
}

@Composable
private fun SettingsMessage(title: String, text: String, onDismiss: () -> Unit) {
    // Tapping outside and pressing OK both call onDismiss, so closing either way clears the same
    // flag.
    AlertDialog(onDismissRequest = onDismiss, confirmButton = { TextButton(onClick = onDismiss) { Text("OK") } }, title = { Text(title) }, text = { Text(text) })
}
