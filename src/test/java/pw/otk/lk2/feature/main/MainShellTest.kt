/*
 * Checks which bottom tabs each tenant sees and that Home's quick actions open the matching create
 * forms. Tabs are found by their text; since Home repeats some of those words, tap clicks the last
 * matching node, while visibleTabs keeps every tab label present anywhere on screen. Tenant 1 of
 * the two-tenant user shows all six tabs and tenant 2 has no visitors tab.
 */
package pw.otk.lk2.feature.main

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pw.otk.lk2.BackendRule
import pw.otk.lk2.Users
import pw.otk.lk2.launchApp
import pw.otk.lk2.signIn
import pw.otk.lk2.waitForText

/** The tabs follow the tenant's menu; Home's quick actions open the create forms in their tabs. */
@RunWith(RobolectricTestRunner::class)
class MainShellTest {
    @get:Rule val server = BackendRule()
    @get:Rule val compose = createEmptyComposeRule()

    private val tabs = listOf("Главная", "Авто", "Сотрудники", "Посетители", "Работы", "Ключи")

    /** The bottom bar's item: the last node with the text (Home shows some of the same words). */
    private fun ComposeTestRule.tap(text: String) {
        waitForText(text)
        // Index size minus one picks the last node, the bar item, after the wait has made sure at
        // least one exists.
        onAllNodesWithText(text).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
    }

    /**
     * Filtering the fixed list keeps the tabs in their order, so the comparison below checks order
     * as well as membership.
     */
    private fun visibleTabs() = tabs.filter { compose.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun tenantWalksEveryTabOfItsMenu() {
        signIn(Users.TWO_TENANTS, tenantId = 1)
        launchApp()
        compose.waitForText("Быстрые действия")
        assertEquals(tabs, visibleTabs())
        // Pairs each tab with a text that its screen must show after the tap.
        mapOf("Авто" to "Заявки на въезд", "Сотрудники" to "Уволенные", "Посетители" to "Ожидаются",
            "Работы" to "Заявки на работы", "Ключи" to "Списки на ключи").forEach { (tab, content) ->
            compose.tap(tab)
            compose.waitForText(content)
        }
    }

    @Test
    fun tenantWithoutGuestsSeesNoVisitorsTab() {
        signIn(Users.TWO_TENANTS, tenantId = 2)
        launchApp()
        compose.waitForText("Быстрые действия")
        // Tenant 2's menu leaves out the visitors tab, so its label appears nowhere.
        assertFalse("Посетители" in visibleTabs())
    }

    @Test
    fun quickActionsOpenTheCreateForms() {
        signIn(Users.TWO_TENANTS, tenantId = 1)
        launchApp()
        mapOf("Въезд авто" to "ШАГ 1 ИЗ 3", "Посетитель" to "Новая заявка на посетителя",
            "Работы" to "Новая заявка на работы", "Сотрудник" to "Новый сотрудник").forEach { (action, form) ->
            compose.tap("Главная")
            compose.waitForText("Быстрые действия")
            // Index 0 takes the Home quick action, because a word such as Работы also names a tab
            // in the bar.
            compose.onAllNodesWithText(action)[0].performClick()
            compose.waitForText(form)
        }
    }
}
