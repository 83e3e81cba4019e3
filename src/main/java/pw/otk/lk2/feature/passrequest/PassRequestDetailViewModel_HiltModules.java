package pw.otk.lk2.feature.passrequest;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PassRequestDetailViewModel_HiltModules {
  private PassRequestDetailViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PassRequestDetailViewModel.class)
    public abstract ViewModel binds(PassRequestDetailViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * A constant true under the same class key as the binding above, so both maps name the same
     * view model.
     */
    @Provides
    @IntoMap
    @LazyClassKey(PassRequestDetailViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
