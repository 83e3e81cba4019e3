package pw.otk.lk2.feature.visitor;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Groups the two modules that register VisitorRequestsListViewModel under its class key.
 */
public final class VisitorRequestsListViewModel_HiltModules {
  private VisitorRequestsListViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    // Binds VisitorRequestsListViewModel into the ViewModel map keyed by its class.
    @Binds
    @IntoMap
    @LazyClassKey(VisitorRequestsListViewModel.class)
    public abstract ViewModel binds(VisitorRequestsListViewModel vm);
  }

  /**
   * Adds the same class key to a second map whose value is always true. Only the key's presence
   * matters, not the value.
   */
  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(VisitorRequestsListViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
