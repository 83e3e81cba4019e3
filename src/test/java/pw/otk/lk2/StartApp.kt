package pw.otk.lk2

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import backend.StubBackend
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import pw.otk.lk2.data.auth.AuthState

/**
 * The app's start, as its users would see it: the backend stand-in on 127.0.0.1 (port -Dotk.port,
 * else a free one), then MainActivity launched under Robolectric and pointed at it. With
 * -Dotk.email and -Dotk.password it signs in through the login screen. Once the screen has settled
 * it prints the texts on it and saves a picture of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val backend = StubBackend()
        backend.start(System.getProperty("otk.port")?.toInt() ?: 0)
        pointAppAt(backend)
        println("Backend stand-in on ${backend.baseUrl}")
        try {
            val scenario = launchApp()
            compose.waitFor("the first screen") { app().auth.state.value != AuthState.Loading }
            val email = System.getProperty("otk.email")
            if (email != null) {
                compose.logIn(email, System.getProperty("otk.password").orEmpty())
                compose.waitFor("the next screen") { app().auth.state.value !is AuthState.LoggedOut }
                Thread.sleep(1000)
            }
            compose.waitForIdle()
            compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { printTexts(it) }
            val png = File("target/screen.png")
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("Screen saved to ${png.absolutePath}")
        } finally {
            backend.stop()
        }
    }

    private fun printTexts(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  " + it.text) }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { println("  [${it.text}]") }
        node.children.forEach { printTexts(it) }
    }
}
