/*
 * Renders the confirm TextButton of the logout alert as a composable lambda. The click handler is
 * remembered in the composer, so the same lambda is reused across recompositions until the alert
 * state holder or the view model instance changes. Clicking it sets the alert state to false and
 * then asks the view model to log out.
 */
package pw.otk.lk2.feature.home;

import androidx.compose.material3.ButtonKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

// Confirm button of the logout alert: hides the alert and logs out
final class HomeScreenLogoutButton implements Function2<Composer, Integer, Unit> {
    private final MutableState<Boolean> showLogoutAlertDelegate;
    private final HomeViewModel viewModel;

    HomeScreenLogoutButton(MutableState<Boolean> showLogoutAlertDelegate, HomeViewModel viewModel) {
        this.showLogoutAlertDelegate = showLogoutAlertDelegate;
        this.viewModel = viewModel;
    }

    @Override
    public Unit invoke(Composer composer, Integer changedFlags) {
        invoke(composer, changedFlags.intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int changedFlags) {
        // The body runs unless the low two bits of changedFlags equal 2 and the composer is
        // skipping; in that case skipToGroupEnd keeps the previous output.
        if ((changedFlags & 3) != 2 || !composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1201460326, changedFlags, -1,
                        "pw.otk.lk2.feature.home.HomeScreen.<anonymous> (HomeScreen.kt:375)");
            }
            composer.startReplaceGroup(2114734973);
            boolean changed = composer.changed(showLogoutAlertDelegate) | composer.changedInstance(viewModel);
            HomeViewModel viewModelLocal = viewModel;
            MutableState<Boolean> stateHolderLocal = showLogoutAlertDelegate;
            Object remembered = composer.rememberedValue();
            // A new click lambda is built only when an input changed or nothing has been
            // remembered in this slot yet.
            if (changed || remembered == Composer.Companion.getEmpty()) {
                remembered = (Function0<Unit>) () -> logoutAndHideAlert(viewModelLocal, stateHolderLocal);
                composer.updateRememberedValue(remembered);
            }
            Function0<Unit> onClick = (Function0<Unit>) remembered;
            composer.endReplaceGroup();
            ButtonKt.TextButton(onClick, null, false, null, null, null, null, null, null,
                    LogoutAlertLabels.INSTANCE.getLogoutLabel$app_release(), composer, 805306368, 510);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
    }

    /**
     * The alert is hidden before logout is launched, so the dialog closes at once instead of
     * waiting for the logout coroutine.
     */
    private static Unit logoutAndHideAlert(HomeViewModel viewModel, MutableState<Boolean> stateHolder) {
        stateHolder.setValue(false);
        viewModel.logout();
        return Unit.INSTANCE;
    }
}
