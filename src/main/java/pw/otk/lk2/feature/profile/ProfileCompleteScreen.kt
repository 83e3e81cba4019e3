/*
 * Collects a person's surname, first name and optional patronymic and phone, and passes them to
 * ProfileCompleteViewModel.save; the email is only displayed and never sent. The four inputs live
 * in rememberSaveable state, so typed text survives recomposition and saved-state restoration, and
 * it is trimmed only at submit time. The view model's isSaving and error values are read as
 * Compose state: isSaving drives the button's loading look and a non-null error opens an alert
 * dialog. That dialog is closed through dismissError, so the view model owns both the saving flag
 * and the error.
 */
package pw.otk.lk2.feature.profile

import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import pw.otk.lk2.ui.components.OTKPrimaryButton
import pw.otk.lk2.ui.components.OTKFormField
import pw.otk.lk2.ui.theme.OTK

/**
 * The default model comes from hiltViewModel, so it is scoped to the current navigation entry or
 * activity, and callers normally pass only email.
 */
@Composable
fun ProfileCompleteScreen(
    email: String,
    model: ProfileCompleteViewModel = hiltViewModel(),
) {
    // collectAsState is called without an initial value, which compiles only for StateFlow, so
    // both values start from the view model's current state rather than a placeholder.
    val isSaving by model.isSaving.collectAsState()
    val error by model.error.collectAsState()
    // These hold the raw, untrimmed input, so leading or trailing spaces the user types stay
    // visible in the fields until submit.
    var family by rememberSaveable { mutableStateOf("") }
    var name by rememberSaveable { mutableStateOf("") }
    var patronymic by rememberSaveable { mutableStateOf("") }
    var phone by rememberSaveable { mutableStateOf("") }
    // This is recomputed on every recomposition from the trimmed lengths, so spaces don't count.
    // For example, " Ли " trims to "Ли" (length 2) and passes, while "А " trims to "А" (length 1)
    // and keeps the button disabled.
    val canSubmit = family.trim().length >= 2 && name.trim().length >= 2

    // Modifier order matters here: systemBarsPadding comes before verticalScroll, so the insets
    // stay fixed outside the scrolled area. The 60/40 dp padding comes after it, so that padding
    // scrolls with the content.
    Column(
        modifier = Modifier.fillMaxSize().background(OTK.bg)
            .systemBarsPadding().verticalScroll(rememberScrollState())
            .padding(top = 60.dp, bottom = 40.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // clip is applied before background, so the surfaceAlt fill takes the 18 dp rounded
            // shape instead of a square.
            Box(
                modifier = Modifier.size(64.dp).clip(RoundedCornerShape(18.dp)).background(OTK.surfaceAlt),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Outlined.PersonAdd, contentDescription = null, tint = OTK.ink, modifier = Modifier.size(28.dp))
            }
            Spacer(Modifier.height(8.dp))
            Text("Заполните профиль", color = OTK.ink, fontSize = 22.sp, fontWeight = FontWeight.Bold, letterSpacing = (-0.5).sp)
            Spacer(Modifier.height(6.dp))
            Text("Укажите ваши данные для продолжения работы", color = OTK.muted, fontSize = 14.sp, modifier = Modifier.padding(horizontal = 24.dp))
        }

        Spacer(Modifier.height(36.dp))

        Column(
            modifier = Modifier.padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The email is read-only text. weight(1f) limits it to the width left after the icon,
            // so a long address is cut off with an ellipsis instead of pushing the row wider.
            OTKFormField("EMAIL") {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Outlined.Email, contentDescription = null, tint = OTK.muted, modifier = Modifier.size(14.dp))
                    Spacer(Modifier.width(8.dp))
                    Text(email, color = OTK.ink.copy(alpha = 0.78f), fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                }
            }
            // The decorationBox draws the hint only while the value is empty, then calls inner()
            // so the editable text draws on top. Leaving out inner() would render no input at all.
            OTKFormField("ФАМИЛИЯ", trailingText = "обязательно") {
                BasicTextField(
                    modifier = Modifier.fillMaxWidth(),
                    value = family,
                    onValueChange = { family = it },
                    singleLine = true,
                    textStyle = TextStyle(color = OTK.ink, fontSize = 15.sp),
                    cursorBrush = SolidColor(OTK.accent),
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words),
                    decorationBox = { inner ->
                        Box { if (family.isEmpty()) Text("Иванов", color = OTK.hint, fontSize = 15.sp); inner() }
                    },
                )
            }
            // This field has the same structure as the surname field. Together the two are the
            // only inputs checked by canSubmit.
            OTKFormField("ИМЯ", trailingText = "обязательно") {
                BasicTextField(
                    modifier = Modifier.fillMaxWidth(),
                    value = name,
                    onValueChange = { name = it },
                    singleLine = true,
                    textStyle = TextStyle(color = OTK.ink, fontSize = 15.sp),
                    cursorBrush = SolidColor(OTK.accent),
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words),
                    decorationBox = { inner ->
                        Box { if (name.isEmpty()) Text("Иван", color = OTK.hint, fontSize = 15.sp); inner() }
                    },
                )
            }
            // Optional: if the input trims to an empty string, it is sent to save as null.
            OTKFormField("ОТЧЕСТВО", trailingText = "если есть") {
                BasicTextField(
                    modifier = Modifier.fillMaxWidth(),
                    value = patronymic,
                    onValueChange = { patronymic = it },
                    singleLine = true,
                    textStyle = TextStyle(color = OTK.ink, fontSize = 15.sp),
                    cursorBrush = SolidColor(OTK.accent),
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words),
                    decorationBox = { inner ->
                        Box { if (patronymic.isEmpty()) Text("Иванович", color = OTK.hint, fontSize = 15.sp); inner() }
                    },
                )
            }
            // The phone field opens a phone keyboard with capitalization off. The text is passed
            // on as typed apart from trimming, and the placeholder only suggests a format.
            OTKFormField("ТЕЛЕФОН", trailingText = "если есть") {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Outlined.Phone, contentDescription = null, tint = OTK.muted, modifier = Modifier.size(14.dp))
                    Spacer(Modifier.width(8.dp))
                    // weight(1f) gives the field all the width left after the 14 dp icon and 8 dp
                    // spacer.
                    BasicTextField(
                        modifier = Modifier.weight(1f),
                        value = phone,
                        onValueChange = { phone = it },
                        singleLine = true,
                        textStyle = TextStyle(color = OTK.ink, fontSize = 15.sp),
                        cursorBrush = SolidColor(OTK.accent),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, capitalization = KeyboardCapitalization.None),
                        decorationBox = { inner ->
                            Box { if (phone.isEmpty()) Text("+7 ___ ___ __ __", color = OTK.hint, fontSize = 15.sp); inner() }
                        },
                    )
                }
            }
        }

        Spacer(Modifier.height(28.dp))

        Box(
            modifier = Modifier.padding(horizontal = 20.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // Each input is trimmed before it is sent. For the optional fields, ifEmpty turns an
            // empty result into null, so a patronymic of "   " becomes "" and then null, while
            // "Петрович " becomes "Петрович".
            OTKPrimaryButton(
                text = "Сохранить и продолжить",
                onClick = {
                    model.save(
                        surname = family.trim(),
                        firstName = name.trim(),
                        midName = patronymic.trim().ifEmpty { null },
                        phoneNumber = phone.trim().ifEmpty { null },
                    )
                },
                enabled = canSubmit,
                isLoading = isSaving,
                trailingIcon = Icons.AutoMirrored.Outlined.ArrowForward,
            )
        }

        // The dialog stays in the composition as long as error is non-null. It leaves only when
        // the view model clears error, for example through dismissError on an outside tap or back
        // press.
        if (error != null) {
            // error is a delegated property, so Kotlin can't smart-cast it after the null check,
            // and the ?: "" is needed to pass a non-null String.
            AlertDialog(
                onDismissRequest = model::dismissError,
                title = { Text("Ошибка") },
                text = { Text(error ?: "") },
                confirmButton = { ErrorDialogConfirm(model) },
            )
        }
    }
}
