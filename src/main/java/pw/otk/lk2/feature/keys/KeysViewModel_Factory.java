/*
 * Builds KeysViewModel objects for dependency injection. On each get() call it reads a
 * KeyRepository and an AuthRepository from the two stored providers and passes them, in that
 * order, to the view model's constructor through newInstance.
 */
package pw.otk.lk2.feature.keys;

import dagger.internal.Factory;

import javax.inject.Provider;

import pw.otk.lk2.data.auth.AuthRepository;
import pw.otk.lk2.data.keys.KeyRepository;

public final class KeysViewModel_Factory implements Factory<KeysViewModel> {
  private final Provider<KeyRepository> repoProvider;

  private final Provider<AuthRepository> authProvider;

  public KeysViewModel_Factory(Provider<KeyRepository> repoProvider,
      Provider<AuthRepository> authProvider) {
    this.repoProvider = repoProvider;
    this.authProvider = authProvider;
  }

  @Override
  public KeysViewModel get() {
    // Both providers are asked again on every call, so whether repositories are shared between
    // view models depends on how they are bound.
    return newInstance(repoProvider.get(), authProvider.get());
  }

  public static KeysViewModel_Factory create(Provider<KeyRepository> repoProvider,
      Provider<AuthRepository> authProvider) {
    return new KeysViewModel_Factory(repoProvider, authProvider);
  }

  public static KeysViewModel newInstance(KeyRepository repo, AuthRepository auth) {
    return new KeysViewModel(repo, auth);
  }
}
