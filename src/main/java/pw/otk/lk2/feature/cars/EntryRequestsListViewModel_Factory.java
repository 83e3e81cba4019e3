/*
 * Creates EntryRequestsListViewModel instances from an EntryRequestRepository and an
 * AuthRepository. The providers are kept from construction. Each get() call reads them again and
 * passes the results to newInstance, which calls the constructor directly.
 */
package pw.otk.lk2.feature.cars;

import dagger.internal.Factory;

import javax.inject.Provider;

import pw.otk.lk2.data.auth.AuthRepository;
import pw.otk.lk2.data.cars.EntryRequestRepository;

public final class EntryRequestsListViewModel_Factory implements Factory<EntryRequestsListViewModel> {
  private final Provider<EntryRequestRepository> repoProvider;

  private final Provider<AuthRepository> authProvider;

  public EntryRequestsListViewModel_Factory(Provider<EntryRequestRepository> repoProvider,
      Provider<AuthRepository> authProvider) {
    this.repoProvider = repoProvider;
    this.authProvider = authProvider;
  }

  @Override
  public EntryRequestsListViewModel get() {
    // The repository comes first and auth second, the order that newInstance and the constructor
    // both expect.
    return newInstance(repoProvider.get(), authProvider.get());
  }

  public static EntryRequestsListViewModel_Factory create(
      Provider<EntryRequestRepository> repoProvider, Provider<AuthRepository> authProvider) {
    return new EntryRequestsListViewModel_Factory(repoProvider, authProvider);
  }

  /**
   * Being static, this builds the view model from dependencies the caller already has, bypassing
   * the providers.
   */
  public static EntryRequestsListViewModel newInstance(EntryRequestRepository repo,
      AuthRepository auth) {
    return new EntryRequestsListViewModel(repo, auth);
  }
}
