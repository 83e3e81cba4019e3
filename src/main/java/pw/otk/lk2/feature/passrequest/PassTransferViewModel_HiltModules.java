package pw.otk.lk2.feature.passrequest;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PassTransferViewModel_HiltModules {
  private PassTransferViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds the transfer view model into the ViewModel map, keyed by its class.
     */
    @Binds
    @IntoMap
    @LazyClassKey(PassTransferViewModel.class)
    public abstract ViewModel binds(PassTransferViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Constant true under the same class key as the binding. Only the key distinguishes this
     * entry.
     */
    @Provides
    @IntoMap
    @LazyClassKey(PassTransferViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
