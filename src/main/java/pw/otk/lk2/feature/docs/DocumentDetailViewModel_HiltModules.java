/*
 * Hooks DocumentDetailViewModel into Hilt's view-model maps in two parts. KeyModule, in the
 * activity-retained component, contributes the class as a key to a boolean map. BindsModule, in
 * the view-model component, contributes the concrete view model as a ViewModel under the matching
 * lazy class key.
 */
package pw.otk.lk2.feature.docs;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Hilt modules that map the key {@link DocumentDetailViewModel} to a {@code @HiltViewModel} provider.
 */
public final class DocumentDetailViewModel_HiltModules {
  private DocumentDetailViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DocumentDetailViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the key's presence matters to the key set, so the value is a constant true.
      return true;
    }
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This must share the class key used in KeyModule, so that the key set and this binding refer
     * to the same entry.
     */
    @Binds
    @IntoMap
    @LazyClassKey(DocumentDetailViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(DocumentDetailViewModel vm);
  }
}
