package pw.otk.lk2.feature.home.sheets;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TenantSwitcherViewModel_HiltModules {
  private TenantSwitcherViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts the view model into the ViewModel map, keyed by its class. KeyModule uses the same key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(TenantSwitcherViewModel.class)
    public abstract ViewModel binds(TenantSwitcherViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is always true, so this entry carries nothing beyond its class key.
     */
    @Provides
    @IntoMap
    @LazyClassKey(TenantSwitcherViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
