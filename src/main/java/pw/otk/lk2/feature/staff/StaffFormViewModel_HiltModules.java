package pw.otk.lk2.feature.staff;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class StaffFormViewModel_HiltModules {
  private StaffFormViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Exposes StaffFormViewModel as a ViewModel in a map keyed by class, with no factory method
     * body; the key class loads lazily.
     */
    @Binds
    @IntoMap
    @LazyClassKey(StaffFormViewModel.class)
    public abstract ViewModel binds(StaffFormViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(StaffFormViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
