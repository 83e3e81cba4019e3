/*
 * Registers PassRequestFormViewModel with Hilt's view model lookup. BindsModule, installed in the
 * view model component, binds the injected instance into a class-keyed ViewModel map. KeyModule,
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

public final class PassRequestFormViewModel_HiltModules {
  private PassRequestFormViewModel_HiltModules() {
  }

  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PassRequestFormViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(PassRequestFormViewModel vm);
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PassRequestFormViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The returned value carries no meaning, because the entry's class key records the view
      // model.
      return true;
    }
  }
}
