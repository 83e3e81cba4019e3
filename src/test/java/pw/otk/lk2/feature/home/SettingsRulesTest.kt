/*
 * Checks the enable rules of the settings screen's Save and change-password buttons by typing into
 * fields by index and asserting each button's enabled state after every change. No request is
 * sent; only the button states are read.
 */
package pw.otk.lk2.feature.home

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pw.otk.lk2.BackendRule
import pw.otk.lk2.Users
import pw.otk.lk2.field

/** The settings rules: two-character names; a current password, six characters, an equal confirmation. */
@RunWith(RobolectricTestRunner::class)
class SettingsRulesTest {
    @get:Rule val server = BackendRule()
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun profileNeedsTwoCharacterNames() {
        compose.openSettings(Users.ONE_TENANT)
        val save = compose.onNodeWithText("Сохранить")
        // A single letter with spaces around it keeps Save disabled, so names are trimmed before
        // their length counts.
        compose.field(1, " О ")
        save.assertIsNotEnabled()
        compose.field(1, "Ол")
        save.assertIsEnabled()
        // Shortening field 0 to one letter disables Save again, so both names are checked, not
        // just the one edited first.
        compose.field(0, "С")
        save.assertIsNotEnabled()
    }

    @Test
    fun passwordNeedsCurrentSixCharactersAndEqualConfirmation() {
        compose.openSettings(Users.ONE_TENANT)
        val change = compose.onNodeWithText("Изменить пароль")
        compose.field(5, "abcdef")
        compose.field(6, "abcdef")
        change.assertIsNotEnabled()
        // Any non-empty current password enables the button; whether it is correct is left to the
        // server.
        compose.field(4, "x")
        change.assertIsEnabled()
        // Five characters are one short of the six required.
        compose.field(5, "abc12")
        compose.field(6, "abc12")
        change.assertIsNotEnabled()
        // Only the confirmation changes here, so the mismatch message shows and the button stays
        // off until field 5 matches.
        compose.field(6, "abc123")
        compose.onNodeWithText("Пароли не совпадают").assertExists()
        change.assertIsNotEnabled()
        compose.field(5, "abc123")
        compose.onNodeWithText("Пароли не совпадают").assertDoesNotExist()
        change.assertIsEnabled()
    }
}
