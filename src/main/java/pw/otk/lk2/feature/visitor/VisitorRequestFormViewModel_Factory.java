/*
 * Builds VisitorRequestFormViewModel objects for Dagger. The factory keeps a provider of
 * VisitorRepository, and each get() takes a repository from it and passes it to newInstance, which
 * calls the constructor.
 */
package pw.otk.lk2.feature.visitor;

import dagger.internal.Factory;

import javax.inject.Provider;

import pw.otk.lk2.data.visitor.VisitorRepository;

public final class VisitorRequestFormViewModel_Factory implements Factory<VisitorRequestFormViewModel> {
  private final Provider<VisitorRepository> repoProvider;

  public VisitorRequestFormViewModel_Factory(Provider<VisitorRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public VisitorRequestFormViewModel get() {
    // The provider is read on every call, and newInstance always constructs a new object, so each
    // get() returns a separate view model.
    return newInstance(repoProvider.get());
  }

  public static VisitorRequestFormViewModel_Factory create(Provider<VisitorRepository> repoProvider) {
    return new VisitorRequestFormViewModel_Factory(repoProvider);
  }

  public static VisitorRequestFormViewModel newInstance(VisitorRepository repo) {
    return new VisitorRequestFormViewModel(repo);
  }
}
