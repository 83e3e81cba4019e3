/*
 * Registers PermanentVehiclesListViewModel with Hilt's view-model map through two modules keyed by
 * the same class. BindsModule, installed in ViewModelComponent, supplies the instance as a
 * ViewModel. KeyModule, installed in ActivityRetainedComponent, adds the class to the key set so
 * lookups can find it.
 */
package pw.otk.lk2.feature.cars;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PermanentVehiclesListViewModel_HiltModules {
  private PermanentVehiclesListViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PermanentVehiclesListViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(PermanentVehiclesListViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PermanentVehiclesListViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Always true, because the entry only records the key.
      return true;
    }
  }
}
