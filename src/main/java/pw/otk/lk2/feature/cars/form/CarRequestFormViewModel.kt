/*
 * Holds the state of a three-step form that creates or edits a car entry request. Each field is a
 * private MutableStateFlow exposed read-only. ruValid, plateReady and canProceed are combined from
 * those fields and started eagerly, so the UI can gate moving to the next step. initialize must
 * run first: it resets or prefills the fields, then loads entrances and purposes for the current
 * tenant in a coroutine and picks default selections. submit builds a request body from the
 * current fields and sends it as a create or an update, depending on the mode, putting any failure
 * message into submitError.
 */
package pw.otk.lk2.feature.cars.form

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import pw.otk.lk2.data.auth.AuthRepository
import pw.otk.lk2.data.cars.CreateEntryRequestBody
import pw.otk.lk2.data.cars.Entrance
import pw.otk.lk2.data.cars.EntryPurpose
import pw.otk.lk2.data.cars.EntryRequest
import pw.otk.lk2.data.cars.EntryRequestRepository
import pw.otk.lk2.data.cars.PlateMode

/**
 * The field state lives in this view model rather than in the composables, so it outlives
 * recomposition and configuration changes for as long as the view model lives.
 */
@HiltViewModel
class CarRequestFormViewModel
@Inject
constructor(
    val repo: EntryRequestRepository,
    private val auth: AuthRepository,
) : ViewModel() {

    // Edit carries the request whose fields prefill the form and whose id submit sends with the
    // update. Because Edit is a data class, initialize treats two Edits holding equal requests as
    // the same mode.
    sealed class Mode {
        data object Create : Mode()

        data class Edit(val request: EntryRequest) : Mode()
    }

    // Starts false so that the first initialize call runs even for Mode.Create, which already
    // equals the default mode.
    private var initialized = false

    // Current mode - set by initialize()
    private var mode: Mode = Mode.Create

    // Step: 1..3
    private val _step = MutableStateFlow(1)

    // Changed only by nextStep, prevStep and initialize; canProceed reads it to decide which
    // condition gates the current step.
    val step = _step.asStateFlow()

    // Fields
    private val _brand = MutableStateFlow("")

    val brand = _brand.asStateFlow()

    private val _plateMode = MutableStateFlow(PlateMode.Ru)

    val plateMode = _plateMode.asStateFlow()

    private val _plate = MutableStateFlow("") // for Ru: main part without region
    val plate = _plate.asStateFlow()

    private val _plateRegion = MutableStateFlow("") // for Ru

    val plateRegion = _plateRegion.asStateFlow()

    // Defaults to tomorrow, computed when the view model is created; initialize computes it again
    // on every reset.
    private val _scheduledAt = MutableStateFlow<LocalDate>(LocalDate.now().plusDays(1))

    val scheduledAt = _scheduledAt.asStateFlow()

    // Pure UI state that initialize does not reset.
    private val _datePickerExpanded = MutableStateFlow(false)

    val datePickerExpanded = _datePickerExpanded.asStateFlow()

    // Reference data
    val purposes = repo.purposes
    // Both lists come straight from the repository, so they are shared with any other reader of
    // repo; initialize loads them only while they are empty.
    val entrances = repo.entrances

    // Selected purpose and entrance
    private val _selectedPurpose = MutableStateFlow<EntryPurpose?>(null)
    val selectedPurpose = _selectedPurpose.asStateFlow()

    private val _selectedEntrance = MutableStateFlow<Entrance?>(null)
    val selectedEntrance = _selectedEntrance.asStateFlow()

    // Comment
    private val _comment = MutableStateFlow("")

    val comment = _comment.asStateFlow()

    // Submission
    val isSending: StateFlow<Boolean> = repo.isSending

    // Holds the message of the exception from the last failed submit until clearError runs. It can
    // stay null after a failure whose exception has no message.
    private val _submitError = MutableStateFlow<String?>(null)
    val submitError = _submitError.asStateFlow()

    // Plate validation (RU)
    private val ruPlateRegex = Regex("^[АВЕКМНОРСТУХ][0-9]{3}[АВЕКМНОРСТУХ]{2}[0-9]{2,3}$")

    // Joins the main part and the region, drops whitespace, and checks the result against ruPlateRegex. For
    // example, "А123ВС" + "77" gives "А123ВС77", which passes. Always false outside Ru mode.
    val ruValid =
        combine(_plateMode, _plate, _plateRegion) { m, p, r ->
                m == PlateMode.Ru && ruPlateRegex.matches((p + r).filterNot { it.isWhitespace() })
            }
            .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    // True as soon as either plate part holds any character, whitespace included.
    val plateTouched =
        combine(_plate, _plateRegion) { p, r -> p.isNotEmpty() || r.isNotEmpty() }
            .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    // Outside Ru mode, the plate must have at least two characters after trimming, so " X " gives
    // "X" and fails.
    val plateReady =
        combine(_plateMode, _plate, ruValid) { m, p, ruValid ->
                when (m) {
                    PlateMode.Ru -> ruValid
                    else -> p.trim().length >= 2
                }
            }
            .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    // Step 1 needs a ready plate and step 2 needs both a purpose and an entrance; any other step
    // passes. The initial value is false until the combine emits.
    val canProceed =
        combine(_step, plateReady, _selectedPurpose, _selectedEntrance) {
                step,
                plateReady,
                purpose,
                entrance ->
                when (step) {
                    1 -> plateReady
                    2 -> purpose != null && entrance != null
                    else -> true
                }
            }
            .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    // Request for the UI to move focus to the region field
    private val _shouldFocusRegion = MutableStateFlow(false)
    // setPlateRaw raises this flag when the main part reaches six characters. The UI should call
    // consumeFocusRegionFlag after moving focus, or the flag stays true.
    val shouldFocusRegion = _shouldFocusRegion.asStateFlow()

    val isEditMode: Boolean
        get() = mode is Mode.Edit

    /**
     * Initializes the view model with the given mode. If already initialized with the same mode,
     * does nothing. If mode changes, reinitializes.
     */
    fun initialize(newMode: Mode) {
        // The comparison uses Mode equality, so a fresh Edit with identical request data is also
        // skipped.
        if (initialized && newMode == mode) return
        mode = newMode
        initialized = true

        when (newMode) {
            is Mode.Create -> {
                _brand.value = ""
                _plateMode.value = PlateMode.Ru
                _plate.value = ""
                _plateRegion.value = ""
                _scheduledAt.value = LocalDate.now().plusDays(1)
                _selectedPurpose.value = null
                _selectedEntrance.value = null
                _comment.value = ""
                _step.value = 1
            }
            is Mode.Edit -> {
                val request = newMode.request
                _brand.value = request.brand ?: ""
                // Both branches clear the selections so that the coroutine below chooses them
                // again from the loaded lists.
                _selectedPurpose.value = null
                _selectedEntrance.value = null
                _comment.value = request.notes ?: ""

                _plateMode.value = request.inferredPlateMode

                if (request.inferredPlateMode == PlateMode.Ru) {
                    // Splits the stored plate into the main part and the trailing 2–3 digit
                    // region. For example, "А123ВС777" gives region "777" and main part "А123ВС".
                    val rx = Regex("[0-9]{2,3}$")
                    val match = rx.find(request.license_plate)

                    if (match != null) {
                        _plateRegion.value = match.value
                        val raw = request.license_plate.dropLast(match.value.length)
                        _plate.value = normalizeRu(raw).filterNot { it.isWhitespace() }
                    } else {
                        _plate.value = normalizeRu(request.license_plate).filterNot { it.isWhitespace() }
                        _plateRegion.value = ""
                    }
                } else {
                    // Non-Ru plates are only uppercased, and their whitespace is kept.
                    _plate.value = request.license_plate.uppercase()
                    _plateRegion.value = ""
                }

                // A missing visit_date, or one that is not an ISO date, falls back to tomorrow.
                _scheduledAt.value = request.visit_date?.let {
                    runCatching { LocalDate.parse(it) }.getOrNull()
                } ?: LocalDate.now().plusDays(1)

                _step.value = 1
            }
        }

        viewModelScope.launch {
            // With no tenant id the coroutine stops here, the selections stay null, and step 2
            // cannot proceed.
            val tenantId = auth.currentTenantId.value ?: return@launch

            // Loads only when a list is empty, so later initialize calls reuse what is already
            // loaded.
            if (repo.entrances.value.isEmpty()) repo.loadEntrances(tenantId)
            if (repo.purposes.value.isEmpty()) repo.loadPurposes(tenantId)

            // Set default selections if not already set
            if (_selectedPurpose.value == null) {
                val purposeCode = (newMode as? Mode.Edit)?.request?.purpose
                // Edit mode looks up the request's purpose code and falls back to the first
                // purpose. The result is null only if the list is empty or no tenant was found.
                _selectedPurpose.value =
                    purposeCode?.let { code -> repo.purposes.value.find { it.code == code } }
                        ?: repo.purposes.value.firstOrNull()
            }
            if (_selectedEntrance.value == null) {
                val entranceId = (newMode as? Mode.Edit)?.request?.entrance_id
                // Same rule as for purposes: the request's entrance_id first, then the first
                // entrance.
                _selectedEntrance.value =
                    entranceId?.let { id -> repo.entrances.value.find { it.entrance_id == id } }
                        ?: repo.entrances.value.firstOrNull()
            }
        }
    }

    // Setters
    fun setBrand(s: String) {
        _brand.value = s
    }

    // Switching mode clears both plate parts, since text typed for one format may not fit the
    // other.
    fun setPlateMode(m: PlateMode) {
        _plateMode.value = m
        _plate.value = ""
        _plateRegion.value = ""
    }

    fun setPlateRaw(s: String) {
        when (_plateMode.value) {
            PlateMode.Ru -> {
                // Capped at six characters: a letter, three digits and two letters. For example,
                // "a123bc7" normalizes to "А123ВС7" and is cut to "А123ВС", which also raises the
                // focus-region flag.
                val up = normalizeRu(s).filterNot { it.isWhitespace() }.take(6)
                _plate.value = up
                if (up.length >= 6) {
                    _shouldFocusRegion.value = true
                }
            }
            else -> _plate.value = s.uppercase().take(16)
        }
    }

    fun consumeFocusRegionFlag() {
        _shouldFocusRegion.value = false
    }

    fun setPlateRegion(s: String) {
        // Keeps up to three digits, so "7 7a8 9" becomes "778".
        val digits = s.filter { it.isDigit() }
        _plateRegion.value = digits.take(3)
    }

    fun setScheduledAt(d: LocalDate) {
        _scheduledAt.value = d
    }

    fun toggleDatePicker() {
        _datePickerExpanded.value = !_datePickerExpanded.value
    }

    fun closeDatePicker() {
        _datePickerExpanded.value = false
    }

    fun setSelectedPurpose(p: EntryPurpose) {
        _selectedPurpose.value = p
    }

    fun setSelectedEntrance(e: Entrance) {
        _selectedEntrance.value = e
    }

    fun setComment(s: String) {
        // Caps the comment at 240 characters.
        _comment.value = if (s.length > 240) s.take(240) else s
    }

    fun nextStep() {
        // Never goes past step 3 or below step 1, so extra calls are harmless.
        _step.value = (_step.value + 1).coerceAtMost(3)
    }

    fun prevStep() {
        _step.value = (_step.value - 1).coerceAtLeast(1)
    }

    fun clearError() {
        _submitError.value = null
    }

    fun submit(onSuccess: () -> Unit) {
        // Without both selections, submit returns quietly: no error is set and onSuccess is not
        // called.
        val purposeValue = _selectedPurpose.value ?: return
        val entranceValue = _selectedEntrance.value ?: return

        // Ru mode joins the main part and the region, e.g. "А123ВС" + "77" gives "А123ВС77".
        // Whitespace is removed in every mode.
        val plateFull =
            when (_plateMode.value) {
                PlateMode.Ru -> _plate.value + _plateRegion.value
                else -> _plate.value
            }
                .filterNot { it.isWhitespace() }

        // The brand is trimmed, an empty comment is sent as null, and the date is formatted as
        // yyyy-MM-dd.
        val request =
            CreateEntryRequestBody(
                entrance_id = entranceValue.entrance_id,
                purpose = purposeValue.code,
                brand = _brand.value.trim(),
                license_plate = plateFull,
                visit_date = _scheduledAt.value.format(DateTimeFormatter.ISO_LOCAL_DATE),
                notes = _comment.value.ifEmpty { null },
            )

        viewModelScope.launch {
            try {
                // The mode is read when the coroutine runs, so the request goes to create or
                // update according to the last initialize.
                when (val m = mode) {
                    is Mode.Create -> repo.createRequest(request)
                    is Mode.Edit -> repo.updateRequest(m.request.id, request)
                }
                // Runs only if the repository call returns without throwing. isSending is driven
                // by the repository, not by this method.
                onSuccess()
            } catch (e: Exception) {
                _submitError.value = e.message
            }
        }
    }

    // Private utilities
    private fun normalizeRu(raw: String): String {
        // Only Latin letters that look like Cyrillic plate letters are mapped; any other letter
        // stays as it is and then fails ruPlateRegex.
        val map =
            mapOf(
                'A' to 'А',
                'B' to 'В',
                'E' to 'Е',
                'K' to 'К',
                'M' to 'М',
                'H' to 'Н',
                'O' to 'О',
                'P' to 'Р',
                'C' to 'С',
                'T' to 'Т',
                'Y' to 'У',
                'X' to 'Х',
            )
        // Uppercases, then swaps Latin letters for the Cyrillic letters they look like, so input
        // from a Latin keyboard can still match ruPlateRegex. For example, "a123bc" becomes "А123ВС".
        // Digits and unmapped characters pass through unchanged.
        return raw.uppercase()
            .map { ch -> map[ch] ?: ch }
            .joinToString("")
    }
}

/**
 * Takes the first seven raw characters and inserts a space after the first and the fourth; trim
 * drops a trailing space. "А123" gives "А 123", and "А123ВС7" gives "А 123 ВС7".
 * RuPlateOffsetMapping follows the same space rule.
 */
fun formatRuPlateRawAsDisplay(raw: String): String {
    val clean = raw.take(7)
    val sb = StringBuilder()
    clean.forEachIndexed { i, ch ->
        sb.append(ch)
        if (i == 0 || i == 3) sb.append(' ')
    }
    return sb.toString().trim()
}
