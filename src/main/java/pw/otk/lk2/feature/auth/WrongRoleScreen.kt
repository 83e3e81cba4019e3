package pw.otk.lk2.feature.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import pw.otk.lk2.ui.components.OTKPrimaryButton
import pw.otk.lk2.ui.theme.OTK

/** For a signed-in user whose role is not a tenant's: the cabinet is for tenants only. */
@Composable
fun WrongRoleScreen(model: WrongRoleViewModel = hiltViewModel()) {
    Column(
        modifier = Modifier.fillMaxSize().background(OTK.bg).systemBarsPadding().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Нет доступа", color = OTK.ink, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        Text(
            "Личный кабинет — только для арендаторов. Войдите под учётной записью арендатора.",
            color = OTK.muted,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(24.dp))
        OTKPrimaryButton(text = "Выйти", onClick = model::logout)
    }
}
