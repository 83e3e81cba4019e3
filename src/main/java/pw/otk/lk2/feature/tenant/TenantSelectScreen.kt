/*
 * Shows a screen where the user picks one tenant from the given list, then either continues with
 * it or logs out. The chosen tenant is kept as an id in local Compose state, starting at the first
 * tenant. Each card tap replaces that id. Continue maps the id back to a Tenant and passes it to
 * the view model's select. The view model's isBusy flow drives the button's loading state and
 * turns off the logout tap while work is running.
 */
package pw.otk.lk2.feature.tenant

import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import pw.otk.lk2.R
import pw.otk.lk2.data.auth.Tenant
import pw.otk.lk2.ui.components.OTKPrimaryButton
import pw.otk.lk2.ui.theme.OTK

/**
 * Lets the user pick which tenant to sign in as.
 */
@Composable
fun TenantSelectScreen(
    tenants: List<Tenant>,
    model: TenantSelectViewModel = hiltViewModel(),
) {
    // Collected as Compose state, so the screen recomposes whenever the view model's busy flag
    // changes.
    val isBusy by model.isBusy.collectAsState()
    // remember has no key, so the initial value is computed only on first composition. For
    // example, tenants [A, B] gives A.id, and an empty list gives null, which leaves Continue
    // disabled.
    var selectedId by remember { mutableStateOf(tenants.firstOrNull()?.id) }
    // Re-runs whenever the tenants list changes and fills in the first id only if nothing is
    // chosen yet. For example, an empty list followed by [A] selects A. An id already chosen is
    // kept even if its tenant is no longer in the new list.
    LaunchedEffect(tenants) {
        if (selectedId == null) selectedId = tenants.firstOrNull()?.id
    }

    // background is applied before systemBarsPadding, so the colour also fills the area behind the
    // system bars. The two padding calls add up to 72dp at the top and 24dp at the bottom, inside
    // the bar insets.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(OTK.bg)
            .systemBarsPadding()
            .padding(horizontal = 24.dp, vertical = 24.dp)
            .padding(top = 48.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Header
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Decorative image with no content description. Crop fills the 44dp square, and clip
            // rounds its corners.
            Image(
                painter = painterResource(R.drawable.otk_logo),
                contentDescription = null,
                modifier = Modifier.size(44.dp).clip(RoundedCornerShape(12.dp)),
                contentScale = ContentScale.Crop,
            )
            Spacer(Modifier.size(12.dp))
            Column {
                Text(
                    "ШАГ 2 ИЗ 2",
                    color = OTK.muted,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 1.2.sp,
                )
                Text(
                    "Выбор арендатора",
                    color = OTK.ink,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }

        Spacer(Modifier.height(24.dp))

        Text(
            "От чьего имени\nвойти?",
            color = OTK.ink,
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = (-0.9).sp,
            lineHeight = 32.sp,
        )

        Spacer(Modifier.height(8.dp))
        Text(
            "Ваша почта привязана к нескольким арендаторам. Выберите одного — позже можно переключиться на главной.",
            color = OTK.muted,
            fontSize = 13.sp,
            lineHeight = 18.sp,
        )

        Spacer(Modifier.height(24.dp))

        // weight(1f) gives the scrolling list all the height left over, so the button and logout
        // row stay at the bottom however many tenants there are.
        LazyColumn(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Items are keyed by tenant id, so each row keeps its identity across list changes.
            // Selection also compares ids, so tenants sharing an id would all look selected
            // together.
            items(tenants, key = { it.id }) { t ->
                TenantCard(
                    tenant = t,
                    selected = selectedId == t.id,
                    onClick = { selectedId = t.id },
                )
            }
        }

        Spacer(Modifier.height(16.dp))

        // onClick looks up the tenant whose id matches selectedId and calls select only if one is
        // found. enabled checks only that some id is set.
        OTKPrimaryButton(
            text = "Продолжить",
            onClick = { tenants.find { it.id == selectedId }?.let { model.select(it) } },
            enabled = selectedId != null,
            isLoading = isBusy,
            trailingIcon = Icons.AutoMirrored.Outlined.ArrowForward,
        )

        Spacer(Modifier.height(8.dp))

        // Logout
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp)
                .clickable(enabled = !isBusy) { model.logout() },
            contentAlignment = Alignment.Center,
        ) {
            // The whole full-width row is the tap target, not just the text. Its clickable ignores
            // taps while isBusy is true.
            Text("Выйти", color = OTK.muted, fontSize = 13.sp)
        }
    }
}

/**
 * Draws one tenant as a tappable row. The selected flag changes the border, the badge colours and
 * the check circle, and taps are passed to onClick.
 */
@Composable
private fun TenantCard(
    tenant: Tenant,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // clip comes before background and clickable, so the fill and ripple follow the 16dp rounded
    // shape. padding comes last, so the whole card, padding included, takes taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(OTK.surface)
            .border(
                1.dp,
                if (selected) OTK.ink else OTK.line,
                RoundedCornerShape(16.dp),
            )
            .clickable(onClick = onClick)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Letter badge
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(if (selected) OTK.ink else OTK.surfaceAlt),
            contentAlignment = Alignment.Center,
        ) {
            // Shows tenant.initials as given, in white on the ink badge when selected and in ink
            // on surfaceAlt otherwise.
            Text(
                tenant.initials,
                color = if (selected) Color.White else OTK.ink,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 0.3.sp,
            )
        }
        Spacer(Modifier.size(14.dp))
        // weight(1f) lets the name column take the remaining width, which pushes the check circle
        // to the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                tenant.name,
                color = OTK.ink,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = (-0.2).sp,
            )
            // The INN line and its 3dp spacer appear only when inn is not null, so cards without
            // it are shorter.
            if (tenant.inn != null) {
                Spacer(Modifier.height(3.dp))
                Text(
                    "ИНН ${tenant.inn}",
                    color = OTK.muted,
                    fontSize = 12.sp,
                    fontFamily = FontFamily.Monospace,
                )
            }
        }
        // Selection check
        Box(
            modifier = Modifier
                .size(22.dp)
                .clip(CircleShape)
                .background(if (selected) OTK.ink else Color.Transparent)
                .border(1.5.dp, if (selected) OTK.ink else OTK.lineStrong, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The check icon is drawn only when selected. An unselected card shows an empty circle
            // with a lineStrong border and a transparent fill.
            if (selected) {
                Icon(
                    Icons.Outlined.Check,
                    null,
                    modifier = Modifier.size(12.dp),
                    tint = Color.White,
                )
            }
        }
    }
}
