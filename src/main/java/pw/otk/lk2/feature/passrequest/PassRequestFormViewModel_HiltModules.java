package pw.otk.lk2.feature.passrequest;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PassRequestFormViewModel_HiltModules {
  private PassRequestFormViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Contributes PassRequestFormViewModel to the ViewModel map, keyed by its class.
     */
    @Binds
    @IntoMap
    @LazyClassKey(PassRequestFormViewModel.class)
    public abstract ViewModel binds(PassRequestFormViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * A marker entry under the same class key. It always returns true, so the value says nothing
     * by itself.
     */
    @Provides
    @IntoMap
    @LazyClassKey(PassRequestFormViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
