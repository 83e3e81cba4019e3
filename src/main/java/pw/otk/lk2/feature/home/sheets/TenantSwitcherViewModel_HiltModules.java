/*
 * Registers TenantSwitcherViewModel with Hilt's view model lookup in two parts. BindsModule is
 * installed in the view model component and maps the class key to the injected instance as a
 * ViewModel. KeyModule is installed in the activity-retained component and adds the same class key
 * to the key set.
 */
package pw.otk.lk2.feature.home.sheets;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TenantSwitcherViewModel_HiltModules {
  private TenantSwitcherViewModel_HiltModules() {
  }

  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TenantSwitcherViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(TenantSwitcherViewModel vm);
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TenantSwitcherViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The boolean carries no meaning of its own, because the entry's class key is what records
      // the view model.
      return true;
    }
  }
}
