package pw.otk.lk2.feature.docs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import pw.otk.lk2.data.docs.DocumentItem
import pw.otk.lk2.ui.components.HtmlWebView
import pw.otk.lk2.ui.components.SheetHeader
import pw.otk.lk2.ui.theme.OTK

@Composable
fun DocumentDetailScreen(doc: DocumentItem, onClose: () -> Unit, viewModel: DocumentDetailViewModel = hiltViewModel()) {
    val html by viewModel.html.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val error by viewModel.error.collectAsState()

    LaunchedEffect(doc.id) { viewModel.load(doc.id) }

    Column(Modifier.fillMaxSize().background(OTK.bg).statusBarsPadding()) {
        SheetHeader(onClose) {
            Text("Документ", Modifier.weight(1f), color = OTK.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.15).sp)
        }
        HorizontalDivider(color = OTK.line)

        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(doc.title, color = OTK.ink, fontSize = 20.sp, fontWeight = FontWeight.Bold, letterSpacing = (-0.5).sp)
            HorizontalDivider(color = OTK.line)
            when {
                isLoading -> Box(Modifier.fillMaxWidth().padding(top = 24.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(modifier = Modifier.size(24.dp), color = OTK.ink)
                }
                error != null -> Column(
                    Modifier.fillMaxWidth().padding(vertical = 32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Icon(Icons.Outlined.WarningAmber, contentDescription = null, modifier = Modifier.size(36.dp), tint = OTK.warn)
                    Text("Не удалось загрузить", color = OTK.ink, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    Text(error ?: "", color = OTK.muted, fontSize = 13.sp)
                    TextButton(onClick = { viewModel.load(doc.id) }) { Text("Повторить") }
                }
                else -> html?.let { HtmlWebView(html = it, modifier = Modifier.fillMaxWidth().heightIn(min = 300.dp)) }
            }
        }
    }
}
