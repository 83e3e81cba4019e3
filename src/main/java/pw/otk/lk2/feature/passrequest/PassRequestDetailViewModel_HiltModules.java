/*
 * Registers PassRequestDetailViewModel with Hilt's view model lookup. BindsModule, installed in
 * the view model component, puts the injected instance into a map keyed by its class as a
 * ViewModel. KeyModule, installed in the activity-retained component, adds that class key to the
 * key set of registered view models.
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

public final class PassRequestDetailViewModel_HiltModules {
  private PassRequestDetailViewModel_HiltModules() {
  }

  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PassRequestDetailViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(PassRequestDetailViewModel vm);
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PassRequestDetailViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the key matters, and the constant true just gives the entry a value.
      return true;
    }
  }
}
