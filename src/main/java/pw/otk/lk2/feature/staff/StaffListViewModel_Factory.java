package pw.otk.lk2.feature.staff;

import dagger.internal.Factory;

import javax.inject.Provider;

import pw.otk.lk2.data.staff.StaffRepository;

public final class StaffListViewModel_Factory implements Factory<StaffListViewModel> {
  private final Provider<StaffRepository> repoProvider;

  public StaffListViewModel_Factory(Provider<StaffRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public StaffListViewModel get() {
    return newInstance(repoProvider.get());
  }

  /**
   * Wraps the given provider without calling it; the repository is first requested when get()
   * builds a view model.
   */
  public static StaffListViewModel_Factory create(Provider<StaffRepository> repoProvider) {
    return new StaffListViewModel_Factory(repoProvider);
  }

  public static StaffListViewModel newInstance(StaffRepository repo) {
    return new StaffListViewModel(repo);
  }
}
