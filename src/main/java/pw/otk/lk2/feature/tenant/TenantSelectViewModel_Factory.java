package pw.otk.lk2.feature.tenant;

import dagger.internal.Factory;

import javax.inject.Provider;

import pw.otk.lk2.data.auth.AuthRepository;

public final class TenantSelectViewModel_Factory implements Factory<TenantSelectViewModel> {
  private final Provider<AuthRepository> authProvider;

  public TenantSelectViewModel_Factory(Provider<AuthRepository> authProvider) {
    this.authProvider = authProvider;
  }

  @Override
  public TenantSelectViewModel get() {
    return newInstance(authProvider.get());
  }

  public static TenantSelectViewModel_Factory create(Provider<AuthRepository> authProvider) {
    return new TenantSelectViewModel_Factory(authProvider);
  }

  /**
   * Builds the view model straight from a repository; get() routes through here, so both paths
   * construct it the same way.
   */
  public static TenantSelectViewModel newInstance(AuthRepository auth) {
    return new TenantSelectViewModel(auth);
  }
}
