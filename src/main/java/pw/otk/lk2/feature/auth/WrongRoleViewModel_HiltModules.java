package pw.otk.lk2.feature.auth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WrongRoleViewModel_HiltModules {
  /**
   * The private constructor stops this holder from being instantiated.
   */
  private WrongRoleViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Registers the view model in the ViewModel map under its class key, so a lookup by class
     * finds it.
     */
    @Binds
    @IntoMap
    @LazyClassKey(WrongRoleViewModel.class)
    public abstract ViewModel binds(WrongRoleViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds true under the same class key. The value is fixed, so only the presence of the entry
     * adds anything.
     */
    @Provides
    @IntoMap
    @LazyClassKey(WrongRoleViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
