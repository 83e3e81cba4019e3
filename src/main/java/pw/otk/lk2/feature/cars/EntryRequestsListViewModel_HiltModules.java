/*
 * Registers EntryRequestsListViewModel with Hilt's view-model map using one class key in two
 * modules. BindsModule in ViewModelComponent supplies the instance as a ViewModel. KeyModule in
 * ActivityRetainedComponent adds the same key to the key set.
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

public final class EntryRequestsListViewModel_HiltModules {
  private EntryRequestsListViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(EntryRequestsListViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(EntryRequestsListViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(EntryRequestsListViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Always true, because only the key entry is needed.
      return true;
    }
  }
}
