/*
 * Makes CarRequestFormViewModel resolvable through Hilt's view-model maps. KeyModule, installed in
 * the activity-retained component, contributes the class as a key to a boolean map. BindsModule,
 * installed in the view-model component, binds the concrete view model as a ViewModel under the
 * same lazy class key.
 */
package pw.otk.lk2.feature.cars.form;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Hilt modules that map the key {@link CarRequestFormViewModel} to a {@code @HiltViewModel} provider.
 */
public final class CarRequestFormViewModel_HiltModules {
  private CarRequestFormViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CarRequestFormViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the key is consulted, so the value is always true.
      return true;
    }
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The class key must match the one in KeyModule, or the key set and the binding map fall out
     * of step.
     */
    @Binds
    @IntoMap
    @LazyClassKey(CarRequestFormViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(CarRequestFormViewModel vm);
  }
}
