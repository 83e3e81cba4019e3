/*
 * Builds VisitorRequestsListViewModel objects for Dagger from two providers: one for
 * VisitorRepository and one for AuthRepository. Each get() takes one value from each provider and
 * passes both to newInstance, which calls the constructor. create() only wraps the providers in a
 * new factory and resolves neither of them.
 */
package pw.otk.lk2.feature.visitor;

import dagger.internal.Factory;

import javax.inject.Provider;

import pw.otk.lk2.data.auth.AuthRepository;
import pw.otk.lk2.data.visitor.VisitorRepository;

public final class VisitorRequestsListViewModel_Factory implements Factory<VisitorRequestsListViewModel> {
  private final Provider<VisitorRepository> repoProvider;

  private final Provider<AuthRepository> authProvider;

  public VisitorRequestsListViewModel_Factory(Provider<VisitorRepository> repoProvider,
      Provider<AuthRepository> authProvider) {
    this.repoProvider = repoProvider;
    this.authProvider = authProvider;
  }

  @Override
  public VisitorRequestsListViewModel get() {
    // The argument order must match the constructor: visitor repository first, auth repository
    // second. Both providers are read on every call, so each get() yields a new view model.
    return newInstance(repoProvider.get(), authProvider.get());
  }

  public static VisitorRequestsListViewModel_Factory create(
      Provider<VisitorRepository> repoProvider, Provider<AuthRepository> authProvider) {
    return new VisitorRequestsListViewModel_Factory(repoProvider, authProvider);
  }

  public static VisitorRequestsListViewModel newInstance(VisitorRepository repo,
      AuthRepository authRepository) {
    return new VisitorRequestsListViewModel(repo, authRepository);
  }
}
