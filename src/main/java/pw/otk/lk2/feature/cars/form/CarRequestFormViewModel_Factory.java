/*
 * Builds CarRequestFormViewModel instances for Dagger from two providers, one for
 * EntryRequestRepository and one for AuthRepository. On every call, get() fetches a value from
 * each provider and passes both to newInstance, which constructs a new view model. create() only
 * wraps the two providers in a new factory.
 */
package pw.otk.lk2.feature.cars.form;

import dagger.internal.Factory;

import javax.inject.Provider;

import pw.otk.lk2.data.auth.AuthRepository;
import pw.otk.lk2.data.cars.EntryRequestRepository;

public final class CarRequestFormViewModel_Factory implements Factory<CarRequestFormViewModel> {
  private final Provider<EntryRequestRepository> repoProvider;

  private final Provider<AuthRepository> authProvider;

  public CarRequestFormViewModel_Factory(Provider<EntryRequestRepository> repoProvider,
      Provider<AuthRepository> authProvider) {
    this.repoProvider = repoProvider;
    this.authProvider = authProvider;
  }

  @Override
  public CarRequestFormViewModel get() {
    // The providers are read repository first and auth second, which matches the constructor's
    // parameter order.
    return newInstance(repoProvider.get(), authProvider.get());
  }

  public static CarRequestFormViewModel_Factory create(
      Provider<EntryRequestRepository> repoProvider, Provider<AuthRepository> authProvider) {
    return new CarRequestFormViewModel_Factory(repoProvider, authProvider);
  }

  /**
   * Callers that already hold both dependencies can build the view model here without providers.
   */
  public static CarRequestFormViewModel newInstance(EntryRequestRepository repo,
      AuthRepository auth) {
    return new CarRequestFormViewModel(repo, auth);
  }
}
