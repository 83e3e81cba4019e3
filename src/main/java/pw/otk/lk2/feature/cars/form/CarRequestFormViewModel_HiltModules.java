package pw.otk.lk2.feature.cars.form;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Hilt modules that map the key {@link CarRequestFormViewModel} to a {@code @HiltViewModel} provider.
 */
public final class CarRequestFormViewModel_HiltModules {
  private CarRequestFormViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CarRequestFormViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  /**
   * Exposes the instance as a plain ViewModel under the same key that KeyModule uses.
   */
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(CarRequestFormViewModel.class)
    public abstract ViewModel binds(CarRequestFormViewModel vm);
  }
}
