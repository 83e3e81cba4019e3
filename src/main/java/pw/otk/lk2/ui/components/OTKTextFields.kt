/*
 * Provides the shared text-input building blocks for forms: a labeled field with a leading icon, a
 * password field with a show/hide toggle, a plain bordered field with a placeholder, and a wrapper
 * that puts a label and helper text around any content. The three inputs each build on
 * BasicTextField with a remembered MutableInteractionSource. That source is passed to the field,
 * so its focus state drives an animated border colour. All text colours come from the OTK theme
 * palette.
 */
package pw.otk.lk2.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import pw.otk.lk2.ui.theme.OTK

@Composable
fun OTKLabeledField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    leadingIcon: ImageVector,
    modifier: Modifier = Modifier,
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Next,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    capitalizeSentences: Boolean = true,
) {
    // The same instance must reach the BasicTextField below, or the field reports focus to a
    // different source and the border never changes.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    // The border fades from OTK.line to OTK.ink when the field gains focus and fades back on blur.
    val borderColor by animateColorAsState(if (isFocused) OTK.ink else OTK.line, label = "border")

    // The background is clipped to the rounded shape before it is painted, and the border reuses
    // that 16dp shape, so fill and outline corners match.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(OTK.surface)
            .border(1.dp, borderColor, RoundedCornerShape(16.dp)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The earlier width(44.dp) fixes the slot width, and the later size(20.dp) only sets its
        // height. This gives the icon a fixed 44dp column, so labels in this field and in
        // OTKPasswordField start at the same x.
        Icon(
            imageVector = leadingIcon,
            contentDescription = null,
            modifier = Modifier.width(44.dp).size(20.dp),
            tint = OTK.muted,
        )
        // Horizontal padding is zero because the 44dp icon slot already supplies the left gap.
        // weight(1f) lets the column take all width the icon leaves.
        Column(
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 10.dp).weight(1f),
        ) {
            Text(label, color = OTK.muted, fontSize = 11.sp, fontWeight = FontWeight.Medium, letterSpacing = 0.2.sp)
            Spacer(Modifier.height(2.dp))
            // The end padding of 14.dp stands in for the trailing control this field lacks, which
            // keeps text clear of the rounded border.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxWidth().padding(end = 14.dp),
                singleLine = true,
                textStyle = LocalTextStyle.current.copy(color = OTK.ink, fontSize = 16.sp, fontWeight = FontWeight.Medium),
                keyboardOptions = KeyboardOptions(
                    capitalization = if (capitalizeSentences) KeyboardCapitalization.Sentences else KeyboardCapitalization.None,
                    autoCorrectEnabled = false,
                    keyboardType = keyboardType,
                    imeAction = imeAction,
                ),
                keyboardActions = keyboardActions,
                cursorBrush = SolidColor(OTK.ink),
                interactionSource = interactionSource,
            )
        }
    }
}

/**
 * Draws the same shell as OTKLabeledField, with a fixed lock icon and a trailing toggle that masks
 * or reveals the typed characters.
 */
@Composable
fun OTKPasswordField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String = "Пароль",
    modifier: Modifier = Modifier,
    imeAction: ImeAction = ImeAction.Done,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
) {
    // Visibility lives only in this composition, so it starts masked again whenever the field is
    // recreated. onValueChange and the caller's value are not affected.
    var passwordVisible by remember { mutableStateOf(false) }
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    val borderColor by animateColorAsState(if (isFocused) OTK.ink else OTK.line, label = "border")

    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(OTK.surface)
            .border(1.dp, borderColor, RoundedCornerShape(16.dp)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Outlined.Lock,
            contentDescription = null,
            modifier = Modifier.width(44.dp).size(20.dp),
            tint = OTK.muted,
        )
        // There is no end padding here because the IconButton that follows takes the right edge.
        Column(modifier = Modifier.padding(vertical = 10.dp).weight(1f)) {
            Text(label, color = OTK.muted, fontSize = 11.sp, fontWeight = FontWeight.Medium, letterSpacing = 0.2.sp)
            Spacer(Modifier.height(2.dp))
            // Unlike OTKLabeledField, capitalization is left at the KeyboardOptions default and
            // the keyboard type is fixed to Password. Only imeAction and keyboardActions are
            // configurable.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                textStyle = LocalTextStyle.current.copy(color = OTK.ink, fontSize = 16.sp, fontWeight = FontWeight.Medium),
                visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(
                    autoCorrectEnabled = false,
                    keyboardType = KeyboardType.Password,
                    imeAction = imeAction,
                ),
                keyboardActions = keyboardActions,
                cursorBrush = SolidColor(OTK.ink),
                interactionSource = interactionSource,
            )
        }
        // Flips the mask. The icon shows VisibilityOff while the text is revealed, pointing to the
        // action a tap will take.
        IconButton(onClick = { passwordVisible = !passwordVisible }, modifier = Modifier.padding(end = 4.dp)) {
            Icon(
                imageVector = if (passwordVisible) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
                contentDescription = null,
                tint = OTK.muted,
            )
        }
    }
}

/**
 * Draws a bordered single-line input with no label or icon, a 12dp corner radius, and an optional
 * grey placeholder. It takes no keyboardActions, so IME actions fall back to the defaults.
 */
@Composable
fun OTKFormTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String = "",
    modifier: Modifier = Modifier,
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Next,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    val borderColor by animateColorAsState(if (isFocused) OTK.ink else OTK.line, label = "border")

    // Uses a Box rather than a Row, because the only child is the text field with its own 14dp
    // inner padding.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(OTK.surface)
            .border(1.dp, borderColor, RoundedCornerShape(12.dp)),
    ) {
        // textStyle is built from a fresh TextStyle instead of LocalTextStyle.current, so no
        // ambient style is inherited here. The other fields do inherit it.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 14.dp),
            singleLine = true,
            textStyle = TextStyle(color = OTK.ink, fontSize = 16.sp, fontWeight = FontWeight.Medium),
            keyboardOptions = KeyboardOptions(
                autoCorrectEnabled = false,
                keyboardType = keyboardType,
                imeAction = imeAction,
            ),
            cursorBrush = SolidColor(OTK.ink),
            interactionSource = interactionSource,
            decorationBox = { inner ->
                if (value.isEmpty() && placeholder.isNotEmpty()) {
                    // The placeholder shows only while value is empty. It is emitted before
                    // inner(), so the editable text draws after it. inner() must always be called,
                    // or the field would render no text or cursor.
                    Text(placeholder, color = OTK.soft, fontSize = 16.sp)
                }
                inner()
            },
        )
    }
}

/**
 * Labeled form-field wrapper with an optional trailing text next to the label
 * and an optional supporting line below the content.
 */
@Composable
fun OTKFormField(
    label: String,
    modifier: Modifier = Modifier,
    trailingText: String? = null,
    supportingText: String? = null,
    supportingColor: Color = OTK.muted,
    content: @Composable () -> Unit,
) {
    // Stacks a label row, then the caller's content, then optional supporting text, all at full
    // width.
    Column(modifier = modifier.fillMaxWidth()) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(label, color = OTK.muted, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.8.sp)
            if (trailingText != null) {
                // The weighted spacer takes the free space in the row, which pushes trailingText
                // to the right edge. Without trailingText the label simply sits at the start.
                Spacer(Modifier.weight(1f))
                Text(trailingText, color = OTK.soft, fontSize = 11.sp)
            }
        }
        Spacer(Modifier.height(6.dp))
        // Content is drawn as given, so the caller supplies any input, such as OTKFormTextField,
        // along with its own state.
        content()
        // The gap and text appear only when supportingText is non-null. An empty string still adds
        // the 6dp spacer.
        if (supportingText != null) {
            Spacer(Modifier.height(6.dp))
            // supportingColor lets callers recolour this line, for example to show an error, while
            // the label keeps OTK.muted.
            Text(supportingText, color = supportingColor, fontSize = 11.5.sp)
        }
    }
}
