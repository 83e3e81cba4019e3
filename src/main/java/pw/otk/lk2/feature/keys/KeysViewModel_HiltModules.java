package pw.otk.lk2.feature.keys;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class KeysViewModel_HiltModules {
  private KeysViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds KeysViewModel as a ViewModel map value under its class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(KeysViewModel.class)
    public abstract ViewModel binds(KeysViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * A constant true under the same class key. Only the key distinguishes this entry.
     */
    @Provides
    @IntoMap
    @LazyClassKey(KeysViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
