/*
 * Registers PassRequestsListViewModel with Hilt's view model lookup. BindsModule, installed in the
 * view model component, maps the class key to the injected instance as a ViewModel. KeyModule,
 * installed in the activity-retained component, adds the same class key to the key set.
 */
package pw.otk.lk2.feature.passrequest;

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

public final class PassRequestsListViewModel_HiltModules {
  private PassRequestsListViewModel_HiltModules() {
  }

  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PassRequestsListViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(PassRequestsListViewModel vm);
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PassRequestsListViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The constant true only fills the entry, since the class key is what records the view
      // model.
      return true;
    }
  }
}
