package pw.otk.lk2

import android.os.Bundle
import androidx.activity.compose.setContent
import javax.inject.Inject
import pw.otk.lk2.data.auth.AuthRepository
import pw.otk.lk2.feature.root.RootScreen
import pw.otk.lk2.ui.theme.LKOTKTheme

class MainActivity : Hilt_MainActivity() {
    @Inject lateinit var auth: AuthRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { LKOTKTheme { RootScreen() } }
    }
}
