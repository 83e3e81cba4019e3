/*
 * Builds the form for a new work request as a view of the view model: each field reads one of its
 * flows and each edit goes back through a setter, so the values live in the model. The office can
 * be typed or taken from the property list. The contact can be typed or picked from saved
 * contacts, and picking "Новый контакт" clears the selection and reveals the save switch.
 * PickerRow supplies both dropdowns and TimePickerRow supplies the slot grid. The submit button
 * follows isReady and isSending and hands onDone to submit, and errors appear in a dialog that
 * clearError dismisses.
 */
package pw.otk.lk2.feature.work

import androidx.compose.animation.AnimatedVisibility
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.UnfoldMore
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import pw.otk.lk2.feature.visitor.DatePickerRow
import pw.otk.lk2.ui.components.OTKFormField
import pw.otk.lk2.ui.components.OTKFormTextField
import pw.otk.lk2.ui.components.OTKPrimaryButton
import pw.otk.lk2.ui.components.SheetHeader
import pw.otk.lk2.ui.theme.OTK

@Composable
fun WorkRequestFormScreen(
    onDone: () -> Unit,
    model: WorkRequestFormViewModel = hiltViewModel(),
) {
    // Collecting each flow here makes any model change recompose the form; beyond these, the only
    // UI state is PickerRow's menu flag and the scroll positions.
    val properties by model.properties.collectAsState()
    val contacts by model.contacts.collectAsState()
    val office by model.office.collectAsState()
    val desiredDate by model.desiredDate.collectAsState()
    val selectedTime by model.selectedTime.collectAsState()
    val datePickerExpanded by model.datePickerExpanded.collectAsState()
    val timePickerExpanded by model.timePickerExpanded.collectAsState()
    val description by model.description.collectAsState()
    val selectedContactId by model.selectedContactId.collectAsState()
    val contactName by model.contactName.collectAsState()
    val contactPhone by model.contactPhone.collectAsState()
    val contactEmail by model.contactEmail.collectAsState()
    val saveContact by model.saveContact.collectAsState()
    val isSending by model.isSending.collectAsState()
    val isReady by model.isReady.collectAsState()
    val submitError by model.submitError.collectAsState()

    Column(modifier = Modifier.fillMaxSize().background(OTK.bg)) {
        // The header's back action is the same onDone that submit receives, so leaving and
        // finishing go through one callback.
        SheetHeader(onDone) {
            Text("Новая заявка на работы", modifier = Modifier.weight(1f), color = OTK.ink, fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold, letterSpacing = (-0.15).sp, maxLines = 1)
        }
        HorizontalDivider(color = OTK.line)

        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            OTKFormField("ОФИС") {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OTKFormTextField(office, model::setOffice, placeholder = "Например, офис 305")
                    // The picker is shown only when there are properties, so its menu is never
                    // empty.
                    if (properties.isNotEmpty()) {
                        // Options are mapped from properties in order, so the reported index
                        // points at the same entry in properties. The row's label stays fixed and
                        // does not show the pick.
                        PickerRow(Icons.Outlined.UnfoldMore, "Выбрать из списка", properties.map { it.unit_name }) {
                            model.pickProperty(properties[it])
                        }
                    }
                }
            }
            OTKFormField("ЖЕЛАЕМАЯ ДАТА") {
                // The open state and the date both live in the model; this row only reports
                // toggles and picks.
                DatePickerRow(datePickerExpanded, desiredDate, model::toggleDatePicker, model::setDesiredDate)
            }
            OTKFormField("ВРЕМЯ") {
                // The slots come from model.timeSlots, read as a plain value and not as a
                // collected flow.
                TimePickerRow(timePickerExpanded, selectedTime, model.timeSlots, model::toggleTimePicker, model::setSelectedTime)
            }
            OTKFormField("ОПИСАНИЕ РАБОТ") {
                OTKFormTextField(description, model::setDescription, placeholder = "Что нужно сделать")
            }
            OTKFormField("КОНТАКТНОЕ ЛИЦО") {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    if (contacts.isNotEmpty()) {
                        // The label is the name of the contact whose id matches the selection;
                        // with no selection, or an id not in the list, it reads "Новый контакт".
                        val picked = contacts.firstOrNull { it.id == selectedContactId }?.name ?: "Новый контакт"
                        // The menu puts "Новый контакт" first, so index 0 maps to null and index i
                        // maps to contacts[i - 1]. Example: with contacts [A, B], picking index 2
                        // gives B.
                        PickerRow(Icons.Outlined.Person, picked, listOf("Новый контакт") + contacts.map { it.name }) {
                            model.pickContact(if (it == 0) null else contacts[it - 1])
                        }
                    }
                    // These three fields are shown whether or not a saved contact is picked.
                    OTKFormTextField(contactName, model::setContactName, placeholder = "ФИО")
                    OTKFormTextField(contactPhone, model::setContactPhone, placeholder = "Телефон", keyboardType = KeyboardType.Phone)
                    OTKFormTextField(contactEmail, model::setContactEmail, placeholder = "E-mail", keyboardType = KeyboardType.Email)
                    // The save switch appears only while no saved contact is selected, that is,
                    // for a new contact.
                    if (selectedContactId == null) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("Сохранить контакт", modifier = Modifier.weight(1f), color = OTK.ink, fontSize = 15.sp)
                            Switch(
                                checked = saveContact,
                                onCheckedChange = model::setSaveContact,
                                colors = SwitchDefaults.colors(checkedTrackColor = OTK.ink),
                            )
                        }
                    }
                }
            }
        }

        HorizontalDivider(color = OTK.line)
        // The button is enabled only when isReady, and isLoading shows the sending state. The
        // completion callback is handed to submit, which decides when to call it.
        OTKPrimaryButton(
            text = "Создать заявку",
            onClick = { model.submit(onDone) },
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 14.dp),
            enabled = isReady,
            isLoading = isSending,
        )
    }

    // submitError is delegated and cannot be smart-cast inside the lambda, hence the ?: "".
    // Dismiss and OK both call clearError.
    if (submitError != null) {
        AlertDialog(
            onDismissRequest = model::clearError,
            confirmButton = { TextButton(onClick = model::clearError) { Text("OK") } },
            title = { Text("Ошибка") },
            text = { Text(submitError ?: "") },
        )
    }
}

/** A row that opens a menu of [options] and reports the index picked. */
@Composable
private fun PickerRow(icon: ImageVector, text: String, options: List<String>, onPick: (Int) -> Unit) {
    // With plain remember, the menu's open flag is local to this row and is not kept across
    // recreation.
    var isMenuExpanded by remember { mutableStateOf(false) }
    Box {
        // The whole row is the tap target. Its label is whatever the caller passes, not the picked
        // option.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(OTK.surface)
                .border(1.dp, OTK.line, RoundedCornerShape(14.dp))
                .clickable { isMenuExpanded = true }
                .padding(horizontal = 14.dp, vertical = 13.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(15.dp), tint = OTK.soft)
            Spacer(Modifier.width(10.dp))
            Text(text, modifier = Modifier.weight(1f), color = OTK.ink, fontSize = 15.sp,
                fontWeight = FontWeight.Medium, maxLines = 1)
        }
        // The menu sits in the same Box as the row, so it anchors to the row.
        DropdownMenu(
            expanded = isMenuExpanded,
            onDismissRequest = { isMenuExpanded = false },
            containerColor = OTK.surface,
        ) {
            // Each item reports its own index and then closes the menu; callers map that index
            // back to their own list.
            options.forEachIndexed { i, option ->
                DropdownMenuItem(text = { Text(option) }, onClick = { onPick(i); isMenuExpanded = false })
            }
        }
    }
}

/** The selected 15-minute slot; open, it lists every slot four to a row. */
@Composable
private fun TimePickerRow(
    isExpanded: Boolean,
    selectedTime: String,
    timeSlots: List<String>,
    onToggle: () -> Unit,
    onTimeChange: (String) -> Unit,
) {
    // The border turns ink while the picker is open to mark it as active.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(OTK.surface)
            .border(1.dp, if (isExpanded) OTK.ink else OTK.line, RoundedCornerShape(14.dp)),
    ) {
        // The header row fires the toggle, and the chevron is turned 180° while open.
        Row(
            modifier = Modifier.fillMaxWidth().clickable { onToggle() }.padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Outlined.Schedule, contentDescription = null, modifier = Modifier.size(15.dp), tint = OTK.soft)
            Spacer(Modifier.width(10.dp))
            Text(selectedTime, modifier = Modifier.weight(1f), color = OTK.ink, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            Icon(Icons.Outlined.ExpandMore, contentDescription = null,
                modifier = Modifier.size(16.dp).rotate(if (isExpanded) 180f else 0f), tint = OTK.soft)
        }
        // The panel is a fixed 200dp high and scrolls, so a long slot list does not push the rest
        // of the form down.
        AnimatedVisibility(visible = isExpanded) {
            Column(
                modifier = Modifier.height(200.dp).verticalScroll(rememberScrollState()).padding(8.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // chunked(4) leaves the remainder as the last row, e.g. 10 slots give rows of 4, 4
                // and 2. Each cell takes an equal weighted share of its row.
                timeSlots.chunked(4).forEach { row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        row.forEach { slot ->
                            val selected = slot == selectedTime
                            // A slot counts as selected when its string equals selectedTime
                            // exactly. A click reports the slot and then fires the same toggle as
                            // the header row.
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .clip(RoundedCornerShape(8.dp))
                                    .background(if (selected) OTK.ink else OTK.surfaceAlt)
                                    .clickable { onTimeChange(slot); onToggle() }
                                    .padding(vertical = 8.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                // The selected slot shows white text on ink, and the rest show ink
                                // text on surfaceAlt.
                                Text(slot, color = if (selected) Color.White else OTK.ink, fontSize = 14.sp)
                            }
                        }
                    }
                }
            }
        }
    }
}
