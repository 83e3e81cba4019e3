/*
 * Registers KeysViewModel with Hilt's view model lookup. BindsModule, installed in the view model
 * component, puts the injected instance into a map keyed by its class as a ViewModel. KeyModule,
 * installed in the activity-retained component, adds that same class key to the key set.
 */
package pw.otk.lk2.feature.keys;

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

public final class KeysViewModel_HiltModules {
  private KeysViewModel_HiltModules() {
  }

  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(KeysViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(KeysViewModel vm);
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(KeysViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the map key matters here, and the value true just fills the entry.
      return true;
    }
  }
}
