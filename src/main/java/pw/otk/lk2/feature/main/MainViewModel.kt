/*
 * Holds navigation state for the main screen: the active tab, a one-shot pending create action and
 * a one-shot request to open a specific entry request. The one-shot values follow a
 * request-then-consume pattern. A caller sets the value, the observing screen acts on it, then
 * calls the matching consume method to reset it to null so the action is not repeated. Menu items
 * and the vehicle permission come from AuthRepository, and visibleTabs maps menu ids to tabs.
 */
package pw.otk.lk2.feature.main

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import pw.otk.lk2.data.auth.AuthRepository
import pw.otk.lk2.data.auth.MenuItem

@HiltViewModel
class MainViewModel @Inject constructor(
    private val auth: AuthRepository,
) : ViewModel() {

    private val _activeTab = MutableStateFlow(AppTab.Home)
    val activeTab: StateFlow<AppTab> = _activeTab.asStateFlow()

    /**
     * Пункты меню от сервера; по ним формируются доступные табы.
     */
    val menuItems: StateFlow<List<MenuItem>> = auth.menuItems

    /**
     * Запрошенное действие создания; сбрасывается через consumePendingAction.
     */
    sealed class PendingAction {
        data object CreateVisitor : PendingAction()
        data object CreateWork : PendingAction()
        data object CreateCarRequest : PendingAction()
        data object CreateStaff : PendingAction()
    }

    private val _pendingAction = MutableStateFlow<PendingAction?>(null)
    val pendingAction: StateFlow<PendingAction?> = _pendingAction.asStateFlow()

    fun requestAction(action: PendingAction) {
        _pendingAction.value = action
    }

    fun consumePendingAction() {
        _pendingAction.value = null
    }

    // Открыть конкретную заявку на авто: запоминаем id и переключаемся на таб Cars.
    private val _pendingOpenEntryRequestId = MutableStateFlow<Int?>(null)
    val pendingOpenEntryRequestId: StateFlow<Int?> = _pendingOpenEntryRequestId.asStateFlow()

    /**
     * The id is stored before the tab switches, so whatever reacts to Cars becoming active can
     * already read it.
     */
    fun requestOpenEntryRequest(id: Int) {
        _pendingOpenEntryRequestId.value = id
        _activeTab.value = AppTab.Cars
    }

    fun consumePendingOpenEntryRequest() {
        _pendingOpenEntryRequestId.value = null
    }

    fun selectTab(tab: AppTab) {
        _activeTab.value = tab
    }

    /**
     * A getter, so each read asks the repository instead of keeping a value captured at
     * construction.
     */
    val canManageVehicles: Boolean
        get() = auth.canManageVehicles

    /**
     * Видимые табы по id пунктов серверного меню; при пустом меню — только Главная.
     */
    fun visibleTabs(items: List<MenuItem>): List<AppTab> {
        if (items.isEmpty()) return listOf(AppTab.Home)
        // Building a set lets each tab check look up an id directly, and duplicate menu ids
        // collapse into one.
        val ids = items.mapTo(HashSet()) { it.id }
        // Example: ids {"vehicles", "keys"} give [Home, Cars, Keys] in enum order. Cars needs
        // either of its two ids, and Pass is excluded for any input.
        return AppTab.entries.filter { tab ->
            when (tab) {
                AppTab.Home -> true
                AppTab.Cars -> ids.contains("entry-requests") || ids.contains("vehicles")
                AppTab.Visitors -> ids.contains("visitor-requests")
                AppTab.Works -> ids.contains("work-requests")
                AppTab.Staff -> ids.contains("employees")
                AppTab.Keys -> ids.contains("keys")
                AppTab.Pass -> false
            }
        }
    }
}
