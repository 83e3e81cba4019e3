/*
 * Builds the create-or-edit employee sheet around StaffFormViewModel. The mode sets up the model
 * and, in edit mode, supplies the employee whose avatar, name rules, dismiss toggle and passes
 * appear. A photo arrives from the camera, the gallery or the current picture as JPEG bytes in
 * cropSource; while that holds bytes, the crop screen covers the form, and its result goes to the
 * model as the cropped photo. Local state also opens the photo-choice sheet and the transfer sheet
 * for one pass. The submit button sends the form and closes the sheet through onClose.
 */
package pw.otk.lk2.feature.staff

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import androidx.hilt.navigation.compose.hiltViewModel
import java.io.File
import kotlinx.coroutines.launch
import pw.otk.lk2.data.staff.EmployeePass
import pw.otk.lk2.feature.passrequest.PassTransferScreen
import pw.otk.lk2.feature.passrequest.formatDate
import pw.otk.lk2.feature.staff.components.StaffAvatar
import pw.otk.lk2.feature.staff.photo.ImageCropScreen
import pw.otk.lk2.ui.components.OTKFormField
import pw.otk.lk2.ui.components.OTKFormTextField
import pw.otk.lk2.ui.components.OTKPrimaryButton
import pw.otk.lk2.ui.components.SheetHeader
import pw.otk.lk2.ui.theme.OTK

/**
 * Create or edit an employee: names, photo (camera, gallery or the current photo, then the crop),
 * and in edit mode dismiss/restore and the employee's passes with block and transfer.
 */
@Composable
fun StaffFormScreen(
    mode: StaffFormViewModel.Mode,
    onClose: () -> Unit,
    viewModel: StaffFormViewModel = hiltViewModel(),
) {
    // Keyed on mode, so the model is set up again whenever the caller passes a different mode, not
    // on each recomposition.
    LaunchedEffect(mode) { viewModel.initialize(mode) }
    val lastName by viewModel.lastName.collectAsState()
    val firstName by viewModel.firstName.collectAsState()
    val middleName by viewModel.middleName.collectAsState()
    val croppedPhoto by viewModel.croppedPhoto.collectAsState()
    val submitError by viewModel.submitError.collectAsState()
    val isLoadingExistingPhoto by viewModel.isLoadingExistingPhoto.collectAsState()
    val passes by viewModel.passes.collectAsState()
    val isLoadingPasses by viewModel.isLoadingPasses.collectAsState()
    val isSending by viewModel.isSending.collectAsState()
    val isReady by viewModel.isReady.collectAsState()

    // Null in create mode; every edit-only part below checks it.
    val employee = (mode as? StaffFormViewModel.Mode.Edit)?.employee
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The picture waiting for the crop screen; the loaders fill it.
    val cropSource = remember { mutableStateOf<ByteArray?>(null) }
    // TakePicture reports only whether it saved, so the target uri must be kept here for the
    // result callback to read.
    val cameraUri = remember { mutableStateOf<Uri?>(null) }
    // Opens the photo-choice sheet drawn at the end of this screen.
    var showPhotoChoice by remember { mutableStateOf(false) }
    // The pass chosen for transfer; non-null opens the transfer sheet in edit mode.
    var transferPass by remember { mutableStateOf<EmployeePass?>(null) }

    // Loads only when the camera saved a picture and a uri was set; a cancelled shot leaves
    // cropSource untouched.
    val takePicture = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        val uri = cameraUri.value
        if (saved && uri != null) scope.launch { CameraPhotoLoader(context.applicationContext, uri, cropSource)() }
    }
    // PickVisualMedia returns null when the user leaves the picker without choosing, and that case
    // is ignored.
    val pickPhoto = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) scope.launch { PickPhotoLoader(context.applicationContext, uri, cropSource)() }
    }
    // Rebuilt on each recomposition, so the crop-current entry appears as soon as a cropped photo
    // or a stored photoUrl exists.
    val choices = buildList {
        add(ChoiceAction("Сделать фото") {
            // Every shot goes to the same cache file, photos/camera.jpg, and overwrites the last
            // one; mkdirs creates the folder on first use.
            val file = File(File(context.cacheDir, "photos").apply { mkdirs() }, "camera.jpg")
            // The authority must match a FileProvider declared under the package name plus
            // ".fileprovider", or getUriForFile throws.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
            // Stored before launching so the result callback can find it.
            cameraUri.value = uri
            takePicture.launch(uri)
        })
        add(ChoiceAction("Выбрать из галереи") {
            pickPhoto.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        })
        if (croppedPhoto != null || employee?.photoUrl != null) {
            // The model loads the existing picture and hands the bytes back, and putting them in
            // cropSource opens the crop screen.
            add(ChoiceAction("Обрезать текущее фото") { viewModel.loadExistingPhotoForCrop { cropSource.value = it } })
        }
    }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().background(OTK.bg).statusBarsPadding()) {
            SheetHeader(onClose) {
                Text(
                    if (employee == null) "Новый сотрудник" else "Сотрудник",
                    Modifier.weight(1f),
                    color = OTK.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.15).sp,
                )
                if (employee != null) {
                    // Passes the opposite of the employee's current dismissed flag, together with
                    // onClose, to the model.
                    TextButton(onClick = { viewModel.setDismissed(!employee.isDismissed, onClose) }) {
                        DismissButtonLabel(employee.isDismissed)()
                    }
                }
            }
            HorizontalDivider(color = OTK.line)

            Column(Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).padding(20.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Decoded only when croppedPhoto changes. Bytes that do not decode give null,
                    // and then the employee avatar or the placeholder is shown instead.
                    val cropped = remember(croppedPhoto) {
                        croppedPhoto?.let { BitmapFactory.decodeByteArray(it, 0, it.size)?.asImageBitmap() }
                    }
                    when {
                        cropped != null -> Image(
                            cropped, null,
                            Modifier.width(72.dp).height(96.dp).clip(RoundedCornerShape(12.dp)),
                            contentScale = ContentScale.Crop,
                        )
                        employee != null -> StaffAvatar(employee, size = 72.dp)
                        else -> Box(
                            Modifier.size(72.dp).clip(RoundedCornerShape(20.dp)).background(OTK.surfaceAlt),
                            contentAlignment = Alignment.Center,
                        ) { Icon(Icons.Outlined.PhotoCamera, null, Modifier.size(24.dp), tint = OTK.soft) }
                    }
                    Spacer(Modifier.width(14.dp))
                    TextButton(onClick = { showPhotoChoice = true }) {
                        // The label follows the decoded bitmap, so undecodable bytes with no
                        // photoUrl still read "Добавить фото".
                        Text(if (cropped != null || employee?.photoUrl != null) "Изменить фото" else "Добавить фото", color = OTK.ink)
                    }
                    // Shown while the current photo is being fetched for cropping.
                    if (isLoadingExistingPhoto) CircularProgressIndicator(Modifier.size(18.dp), color = OTK.ink, strokeWidth = 2.dp)
                }
                Spacer(Modifier.height(20.dp))

                // Names are editable when creating or when the employee allows it; otherwise only
                // the full name is shown, read-only.
                if (employee == null || employee.canEditName) {
                    OTKFormField(label = "ФАМИЛИЯ") { OTKFormTextField(lastName, viewModel::setLastName, placeholder = "Иванов") }
                    Spacer(Modifier.height(14.dp))
                    OTKFormField(label = "ИМЯ") { OTKFormTextField(firstName, viewModel::setFirstName, placeholder = "Иван") }
                    Spacer(Modifier.height(14.dp))
                    OTKFormField(label = "ОТЧЕСТВО", trailingText = "необязательно") {
                        OTKFormTextField(middleName, viewModel::setMiddleName, placeholder = "Иванович")
                    }
                } else {
                    OTKFormField(label = "ФИО") { Text(employee.fullName, color = OTK.ink, fontSize = 16.sp, fontWeight = FontWeight.Medium) }
                }

                // The pass list exists only for an existing employee.
                if (employee != null) {
                    Spacer(Modifier.height(24.dp))
                    // The count in the heading is the size of the current pass list, including
                    // while it reloads.
                    Text("ПРОПУСКА · ${passes.size}", color = OTK.muted, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.8.sp)
                    Spacer(Modifier.height(10.dp))
                    // The spinner wins while passes load, even if older passes are still in the
                    // list.
                    when {
                        isLoadingPasses -> CircularProgressIndicator(Modifier.size(20.dp), color = OTK.ink, strokeWidth = 2.dp)
                        passes.isEmpty() -> Text("Пропусков нет", color = OTK.muted, fontSize = 14.sp)
                        else -> Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            // Blocking goes straight to the model. Transfer only records the pass,
                            // which opens the transfer sheet below.
                            passes.forEach { pass ->
                                PassRow(
                                    pass,
                                    onToggleBlocked = { viewModel.togglePassBlocked(pass) },
                                    onTransfer = { transferPass = pass },
                                )
                            }
                        }
                    }
                }
            }

            HorizontalDivider(color = OTK.line)
            // Disabled until the model reports the form ready and while a send is running, so one
            // tap cannot submit twice; submit receives onClose.
            OTKPrimaryButton(
                text = if (employee == null) "Добавить сотрудника" else "Сохранить",
                onClick = { viewModel.submit(onClose) },
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 14.dp).navigationBarsPadding(),
                enabled = isReady && !isSending,
                isLoading = isSending,
            )
        }

        // Drawn last in the Box, so the crop screen lies over the whole form. Both crop and cancel
        // clear cropSource, which removes it.
        cropSource.value?.let { source ->
            ImageCropScreen(
                sourceJpeg = source,
                onCrop = { viewModel.setCroppedPhoto(it); cropSource.value = null },
                onCancel = { cropSource.value = null },
            )
        }
    }

    // Tapping outside only closes the sheet without running a choice.
    if (showPhotoChoice) {
        ModalBottomSheet(
            onDismissRequest = { showPhotoChoice = false },
            shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
            containerColor = OTK.bg,
        ) {
            Column(Modifier.fillMaxWidth().padding(bottom = 24.dp)) {
                // The sheet flag is cleared before the chosen action runs.
                choices.forEach { action ->
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .clickable { showPhotoChoice = false; action.onClick() }
                            .padding(horizontal = 20.dp, vertical = 16.dp),
                    ) { ChoiceActionLabel(action)() }
                }
            }
        }
    }

    // The transfer screen needs the employee's id, so this sheet only opens in edit mode.
    // skipPartiallyExpanded opens it fully, and the box takes 95% of the sheet height.
    if (employee != null) transferPass?.let { pass ->
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(
            onDismissRequest = { transferPass = null },
            sheetState = sheetState,
            shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
            containerColor = OTK.bg,
        ) {
            Box(Modifier.fillMaxSize().fillMaxHeight(0.95f)) {
                // Closing the transfer screen only clears transferPass; the employee form stays
                // open.
                PassTransferScreen(pass, employee.id, onClose = { transferPass = null })
            }
        }
    }

    // Both ways of closing use ClearErrorAction(viewModel), so the dialog stays until that clears
    // submitError.
    if (submitError != null) {
        AlertDialog(
            onDismissRequest = ClearErrorAction(viewModel),
            title = { Text("Ошибка") },
            text = { Text(submitError ?: "") },
            confirmButton = { TextButton(onClick = ClearErrorAction(viewModel)) { Text("OK") } },
        )
    }
}

@Composable
private fun PassRow(pass: EmployeePass, onToggleBlocked: () -> Unit, onTransfer: () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(OTK.surface)
            .border(1.dp, OTK.line, RoundedCornerShape(12.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(pass.code, Modifier.weight(1f), color = OTK.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            // The blocked badge and the button label below both follow pass.isBlocked.
            if (pass.isBlocked) Text("Заблокирован", color = OTK.danger, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
        }
        pass.access_level_name?.let { Text(it, color = OTK.muted, fontSize = 12.sp) }
        // A pass without end_date shows no date line.
        if (pass.end_date != null) Text("До: ${formatDate(pass.end_date)}", color = OTK.muted, fontSize = 12.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            TextButton(onClick = onToggleBlocked) {
                // Unblock is drawn in ink and block in the danger colour.
                Text(if (pass.isBlocked) "Разблокировать" else "Заблокировать", color = if (pass.isBlocked) OTK.ink else OTK.danger, fontSize = 13.sp)
            }
            TextButton(onClick = onTransfer) { Text("Передать", color = OTK.ink, fontSize = 13.sp) }
        }
    }
}
