/*
 * Registers WrongRoleViewModel with Hilt's view-model map in two halves that share the same
 * LazyClassKey. BindsModule, installed in ViewModelComponent, exposes the view model as a
 * ViewModel under its class. KeyModule, installed in ActivityRetainedComponent, adds that class to
 * the key set, so the two entries line up by key.
 */
package pw.otk.lk2.feature.auth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WrongRoleViewModel_HiltModules {
  private WrongRoleViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(WrongRoleViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(WrongRoleViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(WrongRoleViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is always true, and the entry exists to record the key.
      return true;
    }
  }
}
