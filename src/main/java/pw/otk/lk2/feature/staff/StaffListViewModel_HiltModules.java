package pw.otk.lk2.feature.staff;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class StaffListViewModel_HiltModules {
  private StaffListViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(StaffListViewModel.class)
    public abstract ViewModel binds(StaffListViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is always true; the entry records that StaffListViewModel.class has a view model
     * binding.
     */
    @Provides
    @IntoMap
    @LazyClassKey(StaffListViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
