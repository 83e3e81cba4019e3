/*
 * Builds CarDetailsViewModel instances for Dagger: get() asks the stored provider for an
 * EntryRequestRepository on each call and passes it to newInstance, so every call constructs a new
 * view model.
 */
package pw.otk.lk2.feature.cars.details;

import dagger.internal.Factory;

import javax.inject.Provider;

import pw.otk.lk2.data.cars.EntryRequestRepository;

public final class CarDetailsViewModel_Factory implements Factory<CarDetailsViewModel> {
  private final Provider<EntryRequestRepository> repoProvider;

  public CarDetailsViewModel_Factory(Provider<EntryRequestRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public CarDetailsViewModel get() {
    return newInstance(repoProvider.get());
  }

  public static CarDetailsViewModel_Factory create(Provider<EntryRequestRepository> repoProvider) {
    return new CarDetailsViewModel_Factory(repoProvider);
  }

  /**
   * This static path skips the provider, for callers that already hold a repository.
   */
  public static CarDetailsViewModel newInstance(EntryRequestRepository repo) {
    return new CarDetailsViewModel(repo);
  }
}
