/*
 * Shows the key log screen, listing each recorded issue or withdrawal of keys with who performed
 * it and when. KeysLogScreen collects two state flows from KeysViewModel, asks the model to load
 * the log once when the screen enters composition, and then shows a spinner, an empty placeholder
 * or a scrolling list. Each list entry is drawn by LogRow, whose badge, icon and label colours all
 * switch on the entry's isCreate flag. EmptyLog is the placeholder shown when loading has finished
 * and the list is empty.
 */
package pw.otk.lk2.feature.keys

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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ListAlt
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.MeetingRoom
import androidx.compose.material.icons.outlined.Remove
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import pw.otk.lk2.data.keys.KeyLogEntry
import pw.otk.lk2.ui.theme.OTK

// ── Журнал выдачи/изъятия ключей ───────────────────────────────────────────

@Composable
fun KeysLogScreen(
    onClose: () -> Unit,
    viewModel: KeysViewModel = hiltViewModel(),
) {
    // Both values are read with collectAsState, so a new emission from the view model recomposes
    // the screen. No loading logic lives here.
    val entries     by viewModel.logEntries.collectAsState()
    val isLoading   by viewModel.isLoadingLog.collectAsState()

    // The Unit key makes this run once each time the screen enters composition, not on every
    // recomposition. Leaving the screen and coming back calls loadLog again.
    LaunchedEffect(Unit) { viewModel.loadLog() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(OTK.bg)
            .statusBarsPadding(),
    ) {
        // ── Header ──
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The close button. The shape is clipped before clickable is applied, so the touch
            // ripple stays inside the rounded 10 dp corners.
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(OTK.surface)
                    .border(1.dp, OTK.line, RoundedCornerShape(10.dp))
                    .clickable(onClick = onClose),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Outlined.Close, null, tint = OTK.ink, modifier = Modifier.size(15.dp))
            }
            // The 1f weight gives the title column all the width left after the 38 dp button and
            // the 10 dp gap.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "Журнал",
                    color = OTK.ink,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = (-0.15).sp,
                )
                Text("Списки на ключи", color = OTK.muted, fontSize = 11.sp)
            }
        }
        HorizontalDivider(color = OTK.line)

        Box(modifier = Modifier.fillMaxSize()) {
            // The spinner is shown only while nothing is loaded yet. If the log is reloaded while
            // entries are already present, the existing list stays visible instead of being
            // replaced by the spinner.
            if (isLoading && entries.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(
                        color = OTK.ink,
                        modifier = Modifier.size(24.dp),
                    )
                }
            } else if (entries.isEmpty()) {
                // This branch is reached only when loading is false and there are no entries.
                EmptyLog()
            } else {
                LazyColumn(contentPadding = PaddingValues(bottom = 24.dp)) {
                    // Using id as the item key requires every entry id in the list to be unique.
                    // LazyColumn throws if two items share a key.
                    items(entries, key = { it.id }) { entry ->
                        LogRow(entry)
                        // A divider goes after every row except the one whose id matches the final
                        // entry. For a list of three entries, this gives two dividers, each
                        // indented 20 dp to line up with the row padding.
                        if (entry.id != entries.last().id) {
                            HorizontalDivider(
                                modifier = Modifier.padding(start = 20.dp),
                                color = OTK.line,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Lays out one log entry as a circular action badge, a middle column of text, and a pill label at
 * the end. The badge, icon and label all choose their colours from isCreate.
 */
@Composable
private fun LogRow(entry: KeyLogEntry) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Action badge
        Box(
            modifier = Modifier
                .size(34.dp)
                .clip(CircleShape)
                .background(if (entry.isCreate) OTK.accentSoft else OTK.dangerSoft),
            contentAlignment = Alignment.Center,
        ) {
            // A create entry gets a plus icon in the accent ink colour. Any other entry gets a
            // minus icon in the danger colour.
            Icon(
                if (entry.isCreate) Icons.Outlined.Add else Icons.Outlined.Remove,
                null,
                tint     = if (entry.isCreate) OTK.accentInk else OTK.danger,
                modifier = Modifier.size(13.dp),
            )
        }
        Spacer(Modifier.size(12.dp))
        // The 1f weight lets the text column take the space between the badge and the label, so
        // long names wrap instead of pushing the label off screen.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // When person_fio is null, the name line is left out entirely and the row starts with
            // the unit line.
            entry.payload.person_fio?.let { fio ->
                Text(
                    fio,
                    color = OTK.ink,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = (-0.2).sp,
                )
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.MeetingRoom, null, tint = OTK.soft, modifier = Modifier.size(11.dp))
                Spacer(Modifier.size(4.dp))
                // A null unit name is shown as a dash, so the unit line always has text.
                Text(entry.payload.property_unit_name ?: "—", color = OTK.muted, fontSize = 12.sp)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The author and the date are separated by a middle dot with 6 dp of space on each
                // side. The date uses a monospace font, so date strings of equal length line up
                // from row to row.
                Text(entry.user_full_name, color = OTK.soft, fontSize = 11.sp)
                Spacer(Modifier.size(6.dp))
                Text("·", color = OTK.line, fontSize = 11.sp)
                Spacer(Modifier.size(6.dp))
                Text(
                    entry.formattedDate,
                    color = OTK.soft,
                    fontSize = 11.sp,
                    fontFamily = FontFamily.Monospace,
                )
            }
        }
        Spacer(Modifier.size(8.dp))
        // RoundedCornerShape(50) means 50 percent corners, which turns the label into a pill
        // whatever its width.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(if (entry.isCreate) OTK.accentSoft else OTK.dangerSoft)
                .padding(horizontal = 7.dp, vertical = 3.dp),
        ) {
            Text(
                entry.actionLabel,
                color      = if (entry.isCreate) OTK.accentInk else OTK.danger,
                fontSize   = 10.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 0.2.sp,
            )
        }
    }
}

/**
 * Centres an icon and two lines of text in all the space its parent gives it.
 */
@Composable
private fun EmptyLog() {
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Icon(Icons.AutoMirrored.Outlined.ListAlt, null, tint = OTK.soft, modifier = Modifier.size(40.dp))
        Spacer(Modifier.height(10.dp))
        Text("Журнал пуст", color = OTK.ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(6.dp))
        Text("Здесь будут отображаться все действия с получателями ключей", color = OTK.muted, fontSize = 13.sp)
    }
}
