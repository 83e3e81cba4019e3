/*
 * Registers VisitorRequestFormViewModel with Hilt's view-model lookup through two nested modules.
 * BindsModule, installed in the ViewModelComponent, maps the class key to the injected instance.
 * KeyModule, installed in the ActivityRetainedComponent, adds the same class key to the key set
 * with a true value. Both entries use the same @LazyClassKey, so they must name the same class.
 */
package pw.otk.lk2.feature.visitor;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class VisitorRequestFormViewModel_HiltModules {
  /**
   * The private constructor keeps this grouping class from being instantiated from outside; only
   * its nested modules are used.
   */
  private VisitorRequestFormViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    // Binds VisitorRequestFormViewModel into the ViewModel map keyed by its class.
    @Binds
    @IntoMap
    @LazyClassKey(VisitorRequestFormViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(VisitorRequestFormViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(VisitorRequestFormViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is a constant marker; the class key on this method is what carries the
      // information.
      return true;
    }
  }
}
