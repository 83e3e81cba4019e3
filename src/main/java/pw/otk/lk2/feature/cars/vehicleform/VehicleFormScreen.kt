package pw.otk.lk2.feature.cars.vehicleform

import pw.otk.lk2.feature.cars.form.PlateFields
import pw.otk.lk2.feature.cars.form.PlateFieldsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.setValue
import androidx.compose.runtime.getValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import pw.otk.lk2.feature.cars.form.ChoiceChip
import pw.otk.lk2.feature.cars.form.FormTextArea
import pw.otk.lk2.feature.cars.form.SteppedForm
import pw.otk.lk2.feature.visitor.DeleteButton
import pw.otk.lk2.ui.components.OTKFormField
import pw.otk.lk2.ui.components.OTKFormTextField
import pw.otk.lk2.ui.theme.OTK

@Composable
fun VehicleFormScreen(
    mode: VehicleFormViewModel.Mode,
    onClose: () -> Unit,
    vm: VehicleFormViewModel = hiltViewModel(),
) {
    LaunchedEffect(mode) { vm.initialize(mode) }
    val step by vm.step.collectAsState()
    val canProceed by vm.canProceed.collectAsState()
    val isSending by vm.isSending.collectAsState()
    val submitError by vm.submitError.collectAsState()
    val isEditMode = mode is VehicleFormViewModel.Mode.Edit
    var showDeleteConfirm by rememberSaveable { mutableStateOf(false) }

    SteppedForm(
        title = if (isEditMode) "Изменить автомобиль" else "Новый автомобиль",
        step = step,
        steps = 2,
        onClose = onClose,
        onBack = vm::prevStep,
        onNext = vm::nextStep,
        canProceed = canProceed,
        submitText = if (isEditMode) "Сохранить изменения" else "Добавить автомобиль",
        submitEnabled = canProceed && !isSending,
        isSending = isSending,
        onSubmit = { vm.submit(onSuccess = onClose) },
    ) {
        if (step == 1) StepOne(vm) else StepTwo(vm)
        if (isEditMode) DeleteButton(enabled = !isSending, onClick = { showDeleteConfirm = true }, text = "Удалить автомобиль")
    }

    if (submitError != null) {
        AlertDialog(
            onDismissRequest = ClearErrorAction(vm),
            confirmButton = { TextButton(onClick = ClearErrorAction(vm)) { Text("OK") } },
            title = { Text("Ошибка") },
            text = { Text(submitError ?: "") },
        )
    }

    if (showDeleteConfirm) {
        AlertDialog(
            onDismissRequest = { showDeleteConfirm = false },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteConfirm = false
                    vm.delete(onClose)
                }) { Text("Удалить", color = OTK.danger) }
            },
            dismissButton = { TextButton(onClick = { showDeleteConfirm = false }) { Text("Отмена") } },
            title = { Text("Удалить автомобиль?") },
            text = { Text("Автомобиль ${vm.editingVehicle?.license_plate ?: ""} будет удалён из списка.") },
        )
    }
}

@Composable
private fun ColumnScope.StepOne(vm: VehicleFormViewModel) {
    val brand by vm.brand.collectAsState()
    val model by vm.model.collectAsState()
    PlateFields(
        PlateFieldsState(vm.plateMode, vm.plate, vm.plateRegion, vm.ruValid, vm.plateTouched, vm.shouldFocusRegion),
        vm::setPlateMode, vm::setPlateRaw, vm::setPlateRegion, vm::consumeFocusRegionFlag,
        plateDecoration = { tfv, inner -> RuPlateInputPlaceholder(tfv)(inner) },
        regionDecoration = { tfv, inner -> RuPlateRegionPlaceholder(tfv)(inner) },
        customDecoration = { tfv, inner -> CustomPlateInputPlaceholder(tfv)(inner) },
    )
    OTKFormField("МАРКА") {
        OTKFormTextField(value = brand, onValueChange = BrandSetter(vm), placeholder = "Напр., Toyota")
    }
    OTKFormField("МОДЕЛЬ") {
        OTKFormTextField(value = model, onValueChange = ModelSetter(vm), placeholder = "Напр., Camry")
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun StepTwo(vm: VehicleFormViewModel) {
    val availableEntrances by vm.availableEntrances.collectAsState()
    val selectedEntranceIds by vm.selectedEntranceIds.collectAsState()
    val driverName by vm.driverName.collectAsState()
    val driverPhone by vm.driverPhone.collectAsState()
    val notes = vm.notes.collectAsState()
    val isActive by vm.isActive.collectAsState()

    OTKFormField("КПП") {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            availableEntrances.forEach { entrance ->
                ChoiceChip(entrance.name, entrance.entrance_id in selectedEntranceIds, { vm.toggleEntrance(entrance.entrance_id) })
            }
        }
    }
    OTKFormField("ВОДИТЕЛЬ") {
        OTKFormTextField(value = driverName, onValueChange = DriverNameSetter(vm), placeholder = "Иванов Иван Иванович")
    }
    OTKFormField("ТЕЛЕФОН ВОДИТЕЛЯ") {
        OTKFormTextField(
            value = driverPhone,
            onValueChange = DriverPhoneSetter(vm),
            placeholder = "+7 900 000-00-00",
            keyboardType = KeyboardType.Phone,
        )
    }
    OTKFormField("ПРИМЕЧАНИЕ") {
        FormTextArea(notes.value, NotesSetter(vm)) { StepTwoNotesPlaceholder(notes)(it) }
    }
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text("Активен", color = OTK.ink, fontSize = 15.sp, fontWeight = FontWeight.Medium)
        }
        Switch(
            checked = isActive,
            onCheckedChange = ActiveSetter(vm),
            colors = SwitchDefaults.colors(checkedTrackColor = OTK.ink, checkedThumbColor = Color.White),
        )
    }
}
