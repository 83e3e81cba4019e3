package pw.otk.lk2.feature.passrequest;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PassRequestsListViewModel_HiltModules {
  private PassRequestsListViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Maps the list view model into the ViewModel map by its class. KeyModule must use the same
     * key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(PassRequestsListViewModel.class)
    public abstract ViewModel binds(PassRequestsListViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Always true. The entry matters only through its PassRequestsListViewModel class key.
     */
    @Provides
    @IntoMap
    @LazyClassKey(PassRequestsListViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
