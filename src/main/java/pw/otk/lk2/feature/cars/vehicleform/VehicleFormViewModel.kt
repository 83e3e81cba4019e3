/*
 * Holds the two-step vehicle create/edit form as separate state flows, derives validation flags
 * from them and sends the result through VehiclesRepository. initialize must be called first: it
 * picks Create or Edit, fills or resets every field, and starts loading entrances for the current
 * tenant. The UI writes through the setters, whose plate handlers normalise input, and reads
 * canProceed to decide whether nextStep may be called. submit and delete run in viewModelScope,
 * report failures through submitError and call the supplied callback only on success.
 */
package pw.otk.lk2.feature.cars.vehicleform

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import pw.otk.lk2.data.auth.AuthRepository
import pw.otk.lk2.data.cars.Entrance
import pw.otk.lk2.data.cars.PlateMode
import pw.otk.lk2.data.cars.Vehicle
import pw.otk.lk2.data.cars.VehicleFormBody
import pw.otk.lk2.data.cars.VehiclesRepository

@HiltViewModel
class VehicleFormViewModel @Inject constructor(
    val repo: VehiclesRepository,
    private val auth: AuthRepository,
) : ViewModel() {

    /**
     * Create starts from empty fields; Edit carries the vehicle whose values prefill the form and
     * whose id is used by update and delete.
     */
    sealed class Mode {
        data object Create : Mode()
        data class Edit(val vehicle: Vehicle) : Mode()
    }

    /**
     * Together with mode, lets initialize return early when called again with an equal mode, so
     * input already typed is kept.
     */
    private var initialized = false
    private var mode: Mode = Mode.Create

    // --- State ---
    private val _step = MutableStateFlow(1)
    /**
     * Current step, 1 or 2.
     */
    val step: StateFlow<Int> = _step.asStateFlow()

    private val _plateMode = MutableStateFlow(PlateMode.Ru)
    val plateMode: StateFlow<PlateMode> = _plateMode.asStateFlow()

    private val _plate = MutableStateFlow("")
    val plate: StateFlow<String> = _plate.asStateFlow()

    private val _plateRegion = MutableStateFlow("")
    val plateRegion: StateFlow<String> = _plateRegion.asStateFlow()

    private val _brand = MutableStateFlow("")
    val brand: StateFlow<String> = _brand.asStateFlow()

    private val _model = MutableStateFlow("")
    val model: StateFlow<String> = _model.asStateFlow()

    private val _driverName = MutableStateFlow("")
    val driverName: StateFlow<String> = _driverName.asStateFlow()

    private val _driverPhone = MutableStateFlow("")
    val driverPhone: StateFlow<String> = _driverPhone.asStateFlow()

    private val _notes = MutableStateFlow("")
    val notes: StateFlow<String> = _notes.asStateFlow()

    private val _isActive = MutableStateFlow(true)
    val isActive: StateFlow<Boolean> = _isActive.asStateFlow()

    private val _selectedEntranceIds = MutableStateFlow<Set<Int>>(emptySet())
    val selectedEntranceIds: StateFlow<Set<Int>> = _selectedEntranceIds.asStateFlow()

    private val _submitError = MutableStateFlow<String?>(null)
    val submitError: StateFlow<String?> = _submitError.asStateFlow()

    // Set once the RU plate body is full; cleared via consumeFocusRegionFlag().
    private val _shouldFocusRegion = MutableStateFlow(false)
    val shouldFocusRegion: StateFlow<Boolean> = _shouldFocusRegion.asStateFlow()

    // Exposed from repository
    val availableEntrances: StateFlow<List<Entrance>> = repo.availableEntrances
    val isSending: StateFlow<Boolean> = repo.isSending

    // Derived
    val isEditMode: Boolean get() = mode is Mode.Edit
    val editingVehicle: Vehicle? get() = (mode as? Mode.Edit)?.vehicle

    val ruValid: StateFlow<Boolean> = combine(_plateMode, _plate, _plateRegion) { pm, p, r ->
        if (pm != PlateMode.Ru) return@combine false
        // The region is appended and whitespace stripped before matching, e.g. body A123BC plus
        // region 77 gives eight characters: one letter, three digits, two letters, then two or
        // three region digits.
        val compact = (p + r).filterNot { it.isWhitespace() }
        // The letter class holds the same twelve Cyrillic letters that normalizeRu produces, so
        // Latin look-alikes typed by the user pass once normalised.
        Regex("^[\u0410\u0412\u0415\u041a\u041c\u041d\u041e\u0420\u0421\u0422\u0423\u0425][0-9]{3}[\u0410\u0412\u0415\u041a\u041c\u041d\u041e\u0420\u0421\u0422\u0423\u0425]{2}[0-9]{2,3}$")
            .matches(compact)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * True as soon as either the plate body or the region holds any character.
     */
    val plateTouched: StateFlow<Boolean> = combine(_plate, _plateRegion) { p, r -> p.isNotEmpty() || r.isNotEmpty() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * RU plates need the full ruValid pattern; any other mode only needs at least two characters
     * after trimming, so " A " fails and "AB" passes.
     */
    val plateReady: StateFlow<Boolean> = combine(_plateMode, _plate, ruValid) { pm, p, ok ->
        if (pm == PlateMode.Ru) ok else p.trim().length >= 2
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Step 1 needs a ready plate and a non-blank brand, step 2 at least one selected entrance; any
     * other step is always allowed.
     */
    val canProceed: StateFlow<Boolean> = combine(_step, plateReady, _brand, _selectedEntranceIds) { s, pr, brand, entrances ->
        when (s) {
            1 -> pr && brand.trim().isNotEmpty()
            2 -> entrances.isNotEmpty()
            else -> true
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    // --- Init ---
    fun initialize(newMode: Mode) {
        // Edit equality is data-class equality on the vehicle, so a different or changed vehicle
        // refills the fields.
        if (initialized && newMode == mode) return
        mode = newMode
        initialized = true

        when (newMode) {
            is Mode.Create -> {
                _plateMode.value = PlateMode.Ru
                _plate.value = ""
                _plateRegion.value = ""
                _brand.value = ""
                _model.value = ""
                _driverName.value = ""
                _driverPhone.value = ""
                _notes.value = ""
                _isActive.value = true
                _selectedEntranceIds.value = emptySet()
                _step.value = 1
            }
            is Mode.Edit -> {
                val v = newMode.vehicle
                val pm = v.inferredPlateMode
                _plateMode.value = pm
                if (pm == PlateMode.Ru) {
                    // Trailing 2-3 digits are the region code
                    val rm = Regex("[0-9]{2,3}$").find(v.license_plate)
                    if (rm != null) {
                        _plateRegion.value = rm.value
                        _plate.value = v.license_plate.dropLast(rm.value.length)
                            .let { normalizeRu(it) }
                            .filterNot { it.isWhitespace() }
                    } else {
                        // Without trailing digits the whole plate becomes the body and ruValid
                        // stays false until a region is entered.
                        _plate.value = normalizeRu(v.license_plate).filterNot { it.isWhitespace() }
                        _plateRegion.value = ""
                    }
                } else {
                    _plate.value = v.license_plate.uppercase()
                    _plateRegion.value = ""
                }
                _brand.value = v.brand ?: ""
                _model.value = v.model ?: ""
                _driverName.value = v.driver_name ?: ""
                _driverPhone.value = v.driver_phone ?: ""
                _notes.value = v.notes ?: ""
                _isActive.value = v.isActive
                // A vehicle with null entrances starts with an empty selection, which blocks step
                // 2 until one is chosen.
                _selectedEntranceIds.value = v.entrances?.map { it.id }?.toSet() ?: emptySet()
                _step.value = 1
            }
        }

        // Load entrances after resolving mode
        viewModelScope.launch {
            // Runs on every initialize that passes the early return; with no current tenant id
            // nothing is loaded.
            auth.currentTenantId.value?.let { repo.loadEntrances(it) }
        }
    }

    // --- Plate field handlers ---

    fun setPlateMode(m: PlateMode) {
        // Clearing both fields stops text normalised for one mode from being validated under the
        // other.
        _plateMode.value = m
        _plate.value = ""
        _plateRegion.value = ""
    }

    fun setPlateRaw(s: String) {
        if (_plateMode.value == PlateMode.Ru) {
            val norm = normalizeRu(s).filterNot { it.isWhitespace() }
            // The RU body is cut to six characters; reaching six raises the focus flag, e.g.
            // typing a123bc stores its normalised form and asks the UI to move to the region
            // field.
            val clipped = norm.take(6)
            _plate.value = clipped
            if (clipped.length >= 6) _shouldFocusRegion.value = true
        } else {
            // Other modes only uppercase the input and cap it at 16 characters.
            _plate.value = s.uppercase().take(16)
        }
    }

    fun setPlateRegion(s: String) {
        // Keeps only digits, at most three: "7a7-7" becomes "777".
        _plateRegion.value = s.filter { it.isDigit() }.take(3)
    }

    fun consumeFocusRegionFlag() {
        _shouldFocusRegion.value = false
    }

    fun setBrand(s: String) { _brand.value = s }
    fun setModel(s: String) { _model.value = s }
    fun setDriverName(s: String) { _driverName.value = s }
    fun setDriverPhone(s: String) { _driverPhone.value = s }
    fun setNotes(s: String) { _notes.value = s }
    fun setIsActive(v: Boolean) { _isActive.value = v }

    fun toggleEntrance(entranceId: Int) {
        val current = _selectedEntranceIds.value.toMutableSet()
        if (current.contains(entranceId)) current.remove(entranceId) else current.add(entranceId)
        // A fresh set is assigned so the flow sees a new value; mutating the held set in place
        // would not emit.
        _selectedEntranceIds.value = current
    }

    // --- Navigation ---

    fun nextStep() { _step.value = (_step.value + 1).coerceAtMost(2) }
    /**
     * nextStep caps at 2 and prevStep floors at 1, so extra calls leave the step unchanged.
     */
    fun prevStep() { _step.value = (_step.value - 1).coerceAtLeast(1) }
    fun clearError() { _submitError.value = null }

    // --- Submit ---

    fun submit(onSuccess: () -> Unit) {
        // The RU body and region are joined into one string, the compact form ruValid checks and
        // Edit mode splits again.
        val normalizedPlate = if (_plateMode.value == PlateMode.Ru) {
            _plate.value + _plateRegion.value
        } else {
            _plate.value
        }.filterNot { it.isWhitespace() }

        // Blank text fields are sent as null after trimming, the fourth argument is always null
        // and the active flag goes as 1 or 0.
        val body = VehicleFormBody(
            normalizedPlate,
            _brand.value.trim().takeIf { it.isNotEmpty() },
            _model.value.trim().takeIf { it.isNotEmpty() },
            null,
            _driverName.value.trim().takeIf { it.isNotEmpty() },
            _driverPhone.value.trim().takeIf { it.isNotEmpty() },
            _notes.value.trim().takeIf { it.isNotEmpty() },
            _selectedEntranceIds.value.toList(),
            if (_isActive.value) 1 else 0,
        )

        viewModelScope.launch {
            try {
                when (val m = mode) {
                    Mode.Create -> repo.createVehicle(body)
                    is Mode.Edit -> repo.updateVehicle(m.vehicle.id, body)
                }
                // onSuccess runs only after the repository call returns without throwing;
                // otherwise the exception's message, which may be null, goes to submitError.
                onSuccess()
            } catch (e: Exception) {
                _submitError.value = e.message
            }
        }
    }

    fun delete(onSuccess: () -> Unit) {
        // Only Edit mode has a vehicle to delete; in Create mode this returns without doing
        // anything.
        val vehicle = editingVehicle ?: return
        viewModelScope.launch {
            // deleteVehicle keeps a failure in the repository's errorMessage instead of throwing, so
            // it is shown here and the form stays open.
            repo.clearError()
            repo.deleteVehicle(vehicle.id)
            // Because clearError ran first, any message here came from this delete, and onSuccess
            // is then skipped.
            repo.errorMessage.value?.let { _submitError.value = it; return@launch }
            onSuccess()
        }
    }

    // --- Helpers ---

    // Maps Latin letters that look like Cyrillic plate letters to their Cyrillic form
    private fun normalizeRu(raw: String): String {
        val map = mapOf(
            'A' to '\u0410', 'B' to '\u0412', 'E' to '\u0415', 'K' to '\u041a', 'M' to '\u041c',
            'H' to '\u041d', 'O' to '\u041e', 'P' to '\u0420', 'C' to '\u0421', 'T' to '\u0422',
            'Y' to '\u0423', 'X' to '\u0425',
        )
        // Uppercases first so lower-case Latin letters are mapped too; characters not in the map,
        // digits included, pass through unchanged.
        return raw.uppercase().map { map[it] ?: it }.joinToString("")
    }
}
