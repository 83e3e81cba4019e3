/*
 * Full-screen sheet for choosing people to add to a unit's recipient list. Person data, loading,
 * error, adding and result state come from KeysViewModel flows; the search query and the set of
 * selected ids stay local. Filtering runs as a chain of derived states: the query narrows the
 * person list, then people already on the unit or processed this session are removed, and that
 * remainder drives the select-all toggle. On first composition the picker session is reset before
 * persons are loaded. Confirming hands the selection to the view model, and the bottom bar shows
 * progress and then the result.
 */
package pw.otk.lk2.feature.keys

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Cancel
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.PersonOff
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import pw.otk.lk2.data.keys.KeyPerson
import pw.otk.lk2.data.keys.KeyUnit
import pw.otk.lk2.ui.theme.OTK

/**
 * Sheet for picking employees (persons) to add to a unit's recipient list.
 *
 * Bottom bar states:
 *   idle      → "Добавить N" button (N = selected count)
 *   adding    → spinner with "Добавляем сотрудников…"
 *   result    → summary row; "Закрыть" closes the sheet
 */
@Composable
fun KeyPersonPickerSheet(
    unit: KeyUnit,
    tenantId: Int,
    onClose: () -> Unit,
    viewModel: KeysViewModel = hiltViewModel(),
) {
    // Each view-model flow is collected here, so the sheet recomposes whenever the persons list,
    // loading flag or error changes.
    val persons by viewModel.persons.collectAsState()
    val isLoadingPersons by viewModel.isLoadingPersons.collectAsState()
    val personsError by viewModel.personsError.collectAsState()
    // The State object is kept along with its delegated value because the holder itself is passed
    // to the list row content below; the holder can be read later, so rows see fresh values
    // without being rebuilt.
    val isAddingState = viewModel.isAdding.collectAsState()
    val isAdding by isAddingState
    val sessionProcessedIdsState = viewModel.sessionProcessedIds.collectAsState()
    val sessionProcessedIds by sessionProcessedIdsState
    val lastAddResultState = viewModel.lastAddResult.collectAsState()
    val lastAddResult by lastAddResultState

    var query by remember { mutableStateOf("") }
    // The holder is kept for the same reason as the view-model states above: list rows get
    // selectedIdsState and can read or change the selection through it.
    val selectedIdsState = remember { mutableStateOf(emptySet<Int>()) }
    var selectedIds by selectedIdsState

    // Keyed on Unit, so this runs once while the sheet stays in composition. The session is reset
    // before the load, so processed ids and any earlier add result from a previous opening are
    // gone before new data arrives.
    LaunchedEffect(Unit) {
        viewModel.resetPickerSession()
        viewModel.loadPersons()
    }

    // Persons already registered for this unit.
    val existingIds = remember(unit.recipients) {
        // person_id values are gathered into a HashSet so each membership check in the filters
        // below is a set lookup rather than a scan of the recipients.
        unit.recipients.mapTo(HashSet()) { it.person_id }
    }

    // The remember keys rebuild the derived state whenever persons or query change. The query is
    // trimmed and lowercased and matched as a substring of the lowercased full name, so "  ива "
    // matches "Иванов". A query that is blank after trimming returns the full list unchanged.
    val filteredState = remember(persons, query) {
        derivedStateOf {
            val q = query.trim().lowercase()
            if (q.isEmpty()) persons else persons.filter { it.fullName.lowercase().contains(q) }
        }
    }

    val filtered by filteredState

    // Keep only persons not already in the current recipients list (existing + processed in this session).
    val available by remember(filtered, existingIds, sessionProcessedIds) {
        // This set is what the select-all toggle and the allSelected check work on; the list
        // itself still shows filtered, so excluded people keep their rows.
        derivedStateOf { filtered.filter { it.id !in existingIds && it.id !in sessionProcessedIds } }
    }

    val allSelected by remember(available, selectedIds) {
        // Returns false when nothing is available, so the toggle label stays "Все" instead of
        // claiming an empty list is fully selected.
        derivedStateOf { available.isNotEmpty() && available.all { it.id in selectedIds } }
    }

    // The bar stays visible during an add and after a result even when the selection has been
    // emptied, so the spinner and the summary row can be shown.
    val showBar = selectedIds.isNotEmpty() || isAdding || lastAddResult != null

    Column(Modifier.fillMaxSize().background(OTK.bg).statusBarsPadding()) {
        // Header
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(top = 16.dp, bottom = 14.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Column(Modifier.weight(1f)) {
                Text(
                    "ДОБАВИТЬ В СПИСОК",
                    color = OTK.muted,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 0.8.sp,
                )
                Spacer(Modifier.height(3.dp))
                Text(
                    unit.property_unit_name,
                    color = OTK.ink,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = (-0.4).sp,
                )
                if (!unit.property_unit_address.isNullOrEmpty()) {
                    Text(
                        unit.property_unit_address,
                        color = OTK.muted,
                        fontSize = 12.sp,
                    )
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // The toggle is hidden once a result exists, because the bar then only offers
                // closing.
                if (available.isNotEmpty() && lastAddResult == null) {
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(50))
                            .background(OTK.surfaceAlt)
                            .clickable(enabled = !isAdding) {
                                // Only the ids of currently available people are added or removed,
                                // and ids selected under an earlier search are kept. Example:
                                // selected {1,2} and available [2,3] gives {1,2,3}; a second tap
                                // removes {2,3} and leaves {1}.
                                selectedIds = if (allSelected) selectedIds - available.map { it.id }.toSet()
                                else selectedIds + available.map { it.id }.toSet()
                            }
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                    ) { Text(if (allSelected) "Снять" else "Все", color = OTK.ink, fontSize = 12.sp, fontWeight = FontWeight.SemiBold) }
                }
                // The close button stays clickable even while an add is running.
                Box(
                    modifier = Modifier.size(32.dp).clip(CircleShape).background(OTK.surfaceAlt).clickable(onClick = onClose),
                    contentAlignment = Alignment.Center,
                ) { Icon(Icons.Outlined.Close, contentDescription = null, modifier = Modifier.size(12.dp), tint = OTK.ink) }
            }
        }

        // Search
        Box(Modifier.padding(horizontal = 20.dp)) {
            // Each keystroke updates query, which re-keys filteredState above.
            SearchField(query = query, onQueryChange = { query = it }, onClear = { query = "" })
        }

        Spacer(Modifier.height(12.dp))
        HorizontalDivider(color = OTK.line)

        // Person list (or spinner / empty / error)
        Box(Modifier.weight(1f)) {
            // Branch order matters. The spinner and the error view appear only while no persons
            // are held, so a reload or failure with data already present leaves the list on
            // screen.
            when {
                isLoadingPersons && persons.isEmpty() -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(modifier = Modifier.size(24.dp), color = OTK.ink)
                    }
                }
                personsError != null && persons.isEmpty() -> {
                    PersonsErrorState(error = personsError.orEmpty(), onRetry = { viewModel.loadPersons() })
                }
                // isSearching checks the raw query, not the trimmed one used for filtering.
                filtered.isEmpty() -> { EmptyPersonsState(isSearching = query.isNotEmpty()) }
                else -> {
                    // The rows come from filtered, not available, so people already on the unit
                    // remain listed. Keys come from person ids, which lets rows keep their
                    // identity as the filter changes.
                    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 20.dp)) {
                        items(
                            filtered.size,
                            PersonKeyLambda({ it.id }, filtered),
                            PersonContentTypeLambda(PersonDefaultContentType(), filtered),
                        ) { PersonItemContent(filtered, existingIds, isAddingState, lastAddResultState, sessionProcessedIdsState, selectedIdsState, filteredState)(this, it) }
                    }
                }
            }
        }

        // Bottom action bar (animated)
        AnimatedVisibility(
            visible = showBar,
            enter = slideInVertically(initialOffsetY = { it }) +
                    fadeIn(),
            exit = slideOutVertically(targetOffsetY = { it }) +
                    fadeOut(),
        ) {
            Column(Modifier.fillMaxWidth().background(OTK.surface)) {
                HorizontalDivider(color = OTK.line)
                when {
                    // The result row takes priority over the spinner, so a finished add shows its
                    // summary even if isAdding has not yet reported false.
                    lastAddResult != null -> {
                        ResultRow(
                            result = lastAddResult!!,
                            onClose = onClose,
                        )
                    }
                    isAdding -> {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Center,
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(18.dp),
                                color = OTK.soft,
                                strokeWidth = 2.dp,
                            )
                            Spacer(Modifier.size(12.dp))
                            Text("Добавляем сотрудников…", color = OTK.muted, fontSize = 15.sp)
                        }
                    }
                    else -> {
                        AddButton(count = selectedIds.size) {
                            // The whole selection is sent, including ids hidden by the current
                            // search. The trailing lambda clears the local selection when the view
                            // model calls it.
                            viewModel.addSelected(tenantId, unit.property_unit_id, selectedIds.toList()) {
                                selectedIds = emptySet()
                            }
                        }
                    }
                }
            }
        }
    }
}

// ── Subcomponents ──────────────────────────────────────────────────────────

@Composable
private fun SearchField(
    query: String,
    onQueryChange: (String) -> Unit,
    onClear: () -> Unit,
) {
    // The search icon, the text area and the optional clear button sit in one rounded row; the
    // text area takes the remaining width.
    Row(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(OTK.surfaceAlt)
            .padding(horizontal = 14.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Outlined.Search, contentDescription = null, modifier = Modifier.size(14.dp), tint = OTK.soft)
        Spacer(Modifier.size(8.dp))
        Box(Modifier.weight(1f)) {
            // The placeholder is drawn first in the same Box, so the text field sits on top of it,
            // and the placeholder disappears with the first character.
            if (query.isEmpty()) {
                Text("Поиск по имени…", color = OTK.soft, fontSize = 15.sp)
            }
            BasicTextField(
                value = query,
                onValueChange = onQueryChange,
                textStyle = LocalTextStyle.current.copy(color = OTK.ink, fontSize = 15.sp),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
                cursorBrush = SolidColor(OTK.ink),
            )
        }
        // The clear button appears only for a non-empty query and resets it through onClear.
        if (query.isNotEmpty()) {
            Spacer(Modifier.size(6.dp))
            Box(modifier = Modifier.size(20.dp).clip(CircleShape).clickable(onClick = onClear), contentAlignment = Alignment.Center) {
                Icon(Icons.Outlined.Cancel, contentDescription = null, modifier = Modifier.size(16.dp), tint = OTK.soft)
            }
        }
    }
}

/**
 * Draws one selectable person line. already wins over checked: a person already on the list gets
 * the accent check and a disabled click even if the id is selected, a checked person gets a filled
 * check and a semibold name, and anyone else gets an outlined person icon.
 */
@Composable
internal fun PersonRow(
    person: KeyPerson,
    already: Boolean,
    checked: Boolean,
    onToggle: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth()
            .clickable(enabled = !already, onClick = onToggle)
            .padding(horizontal = 20.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(36.dp), contentAlignment = Alignment.Center) {
            when {
                already -> {
                    Box(
                        Modifier.size(36.dp).clip(CircleShape).background(OTK.accentSoft),
                        contentAlignment = Alignment.Center,
                    ) { Icon(Icons.Outlined.Check, contentDescription = null, modifier = Modifier.size(15.dp), tint = OTK.accentInk) }
                }
                checked -> {
                    Box(
                        Modifier.size(36.dp).clip(CircleShape).background(OTK.ink),
                        contentAlignment = Alignment.Center,
                    ) { Icon(Icons.Outlined.Check, contentDescription = null, modifier = Modifier.size(15.dp), tint = Color.White) }
                }
                else -> {
                    Box(
                        Modifier.size(36.dp)
                            .clip(CircleShape)
                            .border(1.5.dp, OTK.line, CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(Icons.Outlined.Person, contentDescription = null, modifier = Modifier.size(15.dp), tint = OTK.soft)
                    }
                }
            }
        }
        Spacer(Modifier.size(12.dp))
        Text(
            person.fullName,
            color = if (already) OTK.accentInk else OTK.ink,
            fontSize = 14.sp,
            fontWeight = if (checked) FontWeight.SemiBold else FontWeight.Normal,
            maxLines = 2,
            modifier = Modifier.weight(1f),
        )
    }
}

@Composable
private fun AddButton(count: Int, onClick: () -> Unit) {
    // The whole padded row is the click target; the label gets its noun form from personPlural,
    // for example "Добавить 3 сотрудника" or "Добавить 5 сотрудников".
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp)
            .height(52.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(OTK.ink)
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        Icon(Icons.Outlined.PersonAdd, contentDescription = null, modifier = Modifier.size(15.dp), tint = Color.White)
        Spacer(Modifier.size(8.dp))
        Text(
            "Добавить $count ${personPlural(count)}",
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = (-0.2).sp,
        )
    }
}

@Composable
private fun ResultRow(
    result: KeysViewModel.AddResult,
    onClose: () -> Unit,
) {
    // Shows the check icon and "Готово" for every result, including one with failures; only the
    // summary line changes with the counts.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Success icon
        Box(
            Modifier.size(36.dp).clip(CircleShape).background(OTK.accentSoft),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Outlined.Check, contentDescription = null, modifier = Modifier.size(15.dp), tint = OTK.accentInk)
        }
        Spacer(Modifier.size(12.dp))
        Column(Modifier.weight(1f)) {
            Text("Готово", color = OTK.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Text(
                when {
                    // The case with both skipped and failed counts is tested first. Otherwise one
                    // count alone is named, and the last branch covers a result with neither, such
                    // as added = 2 giving "2 сотрудника добавлено".
                    result.skipped > 0 && result.failed > 0 ->
                        "Добавлено: ${result.added}, уже было: ${result.skipped}, ошибок: ${result.failed}"
                    result.skipped > 0 ->
                        "Добавлено: ${result.added}, уже были в списке: ${result.skipped}"
                    result.failed > 0 ->
                        "Добавлено: ${result.added}, не удалось: ${result.failed}"
                    else -> "${result.added} ${personPlural(result.added)} добавлено"
                },
                color = OTK.muted,
                fontSize = 12.sp,
            )
        }
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(OTK.surfaceAlt)
                .clickable(onClick = onClose)
                .padding(horizontal = 14.dp, vertical = 8.dp),
        ) { Text("Закрыть", color = OTK.ink, fontSize = 14.sp, fontWeight = FontWeight.Medium) }
    }
}

@Composable
private fun EmptyPersonsState(isSearching: Boolean) {
    // The wording tells an empty search result apart from a tenant that has no people at all.
    Column(
        Modifier.fillMaxSize().padding(top = 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Icon(Icons.Outlined.PersonOff, contentDescription = null, modifier = Modifier.size(36.dp), tint = OTK.soft)
        Text(
            if (isSearching) "Ничего не найдено" else "Нет сотрудников",
            color = OTK.ink,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
        )
        Text(
            if (isSearching) "Попробуйте изменить запрос"
            else "Сотрудники появятся после настройки\nСКУД-привязки арендатора",
            color = OTK.muted,
            fontSize = 13.sp,
        )
    }
}

@Composable
private fun PersonsErrorState(error: String, onRetry: () -> Unit) {
    // The raw error text is shown under the heading; the retry button calls loadPersons again
    // through onRetry.
    Column(
        Modifier.fillMaxSize().padding(top = 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Icon(Icons.Outlined.WarningAmber, contentDescription = null, modifier = Modifier.size(36.dp), tint = OTK.warn)
        Text("Не удалось загрузить", color = OTK.ink, fontSize = 15.sp, fontWeight = FontWeight.Medium)
        Text(error, color = OTK.muted, fontSize = 13.sp)
        TextButton(onClick = onRetry) { Text("Повторить") }
    }
}

/**
 * Chooses the noun form by the last one and last two digits. The first two branches return the
 * same string, so only the else form differs. Examples: 1, 21 and 3 give "сотрудника"; 11, 13, 5
 * and 0 give "сотрудников".
 */
internal fun personPlural(n: Int): String {
    val mod10 = n % 10
    // Kotlin's % keeps the sign, so a negative n such as -1 gives remainders of -1, matches
    // neither range, and falls through to "сотрудников".
    val mod100 = n % 100
    return when {
        mod10 == 1 && mod100 != 11 -> "сотрудника"
        // The 12..14 exclusion sends 12, 13, 14, 112 and similar to the else form, while 22 still
        // gives "сотрудника".
        mod10 in 2..4 && (mod100 !in 12..14) -> "сотрудника"
        else -> "сотрудников"
    }
}
