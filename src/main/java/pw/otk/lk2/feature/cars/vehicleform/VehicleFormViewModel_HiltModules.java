/*
 * Registers VehicleFormViewModel for Hilt's view-model lookup. KeyModule, installed in the
 * activity-retained component, puts the class into a boolean-valued map as a key. BindsModule,
 * installed in the view-model component, puts the view model itself into the ViewModel binding map
 * under the same lazy class key.
 */
package pw.otk.lk2.feature.cars.vehicleform;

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
 * Hilt modules that map the key {@link VehicleFormViewModel} to a {@code @HiltViewModel} provider.
 */
public final class VehicleFormViewModel_HiltModules {
  private VehicleFormViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(VehicleFormViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The map value carries no information beyond the key being present, so it is fixed at true.
      return true;
    }
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(VehicleFormViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(VehicleFormViewModel vm);
  }
}
