package pw.otk.lk2.feature.staff;

import dagger.internal.Factory;

import javax.inject.Provider;

import pw.otk.lk2.data.staff.StaffRepository;

public final class StaffFormViewModel_Factory implements Factory<StaffFormViewModel> {
  private final Provider<StaffRepository> repoProvider;

  public StaffFormViewModel_Factory(Provider<StaffRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  /**
   * Each get() creates a new StaffFormViewModel; the repository is fetched from its provider per
   * call, not stored at construction.
   */
  @Override
  public StaffFormViewModel get() {
    return newInstance(repoProvider.get());
  }

  public static StaffFormViewModel_Factory create(Provider<StaffRepository> repoProvider) {
    return new StaffFormViewModel_Factory(repoProvider);
  }

  public static StaffFormViewModel newInstance(StaffRepository repo) {
    return new StaffFormViewModel(repo);
  }
}
