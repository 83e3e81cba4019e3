/*
 * Builds DocumentDetailViewModel instances for Dagger. get() takes a DocumentRepository from the
 * stored provider on each call and passes it to newInstance, so each call yields a new view model.
 */
package pw.otk.lk2.feature.docs;

import dagger.internal.Factory;

import javax.inject.Provider;

import pw.otk.lk2.data.docs.DocumentRepository;

public final class DocumentDetailViewModel_Factory implements Factory<DocumentDetailViewModel> {
  private final Provider<DocumentRepository> repoProvider;

  public DocumentDetailViewModel_Factory(Provider<DocumentRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public DocumentDetailViewModel get() {
    return newInstance(repoProvider.get());
  }

  public static DocumentDetailViewModel_Factory create(Provider<DocumentRepository> repoProvider) {
    return new DocumentDetailViewModel_Factory(repoProvider);
  }

  /**
   * Callers that already hold a repository can construct the view model here without a provider.
   */
  public static DocumentDetailViewModel newInstance(DocumentRepository repo) {
    return new DocumentDetailViewModel(repo);
  }
}
