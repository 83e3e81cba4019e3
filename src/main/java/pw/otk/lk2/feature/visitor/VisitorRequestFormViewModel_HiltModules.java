package pw.otk.lk2.feature.visitor;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Groups the two modules that register VisitorRequestFormViewModel under its class key.
 */
public final class VisitorRequestFormViewModel_HiltModules {
  private VisitorRequestFormViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    // Binds VisitorRequestFormViewModel into the ViewModel map keyed by its class.
    @Binds
    @IntoMap
    @LazyClassKey(VisitorRequestFormViewModel.class)
    public abstract ViewModel binds(VisitorRequestFormViewModel vm);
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
    @LazyClassKey(VisitorRequestFormViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
