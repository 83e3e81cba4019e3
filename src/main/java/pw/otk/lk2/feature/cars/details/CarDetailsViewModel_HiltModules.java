/*
 * Registers CarDetailsViewModel with Hilt's view-model lookup in two halves. KeyModule, installed
 * in the activity-retained component, adds the class as a key to a map of booleans. BindsModule,
 * installed in the view-model component, adds the view model itself to a map of ViewModel
 * bindings.
 */
package pw.otk.lk2.feature.cars.details;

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
 * Hilt modules that map the key {@link CarDetailsViewModel} to a {@code @HiltViewModel} provider.
 */
public final class CarDetailsViewModel_HiltModules {
  private CarDetailsViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CarDetailsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the presence of the key in the map is used here, so the value is a constant true.
      return true;
    }
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This must carry the same class key as KeyModule.provide, so that the entry in the key set
     * matches this binding.
     */
    @Binds
    @IntoMap
    @LazyClassKey(CarDetailsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(CarDetailsViewModel vm);
  }
}
