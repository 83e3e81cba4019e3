/*
 * Builds HomeViewModel instances for Dagger from three providers: auth, document repository and
 * news repository. On every call, get() pulls one value from each provider and passes them to
 * newInstance, which constructs a new view model. create() only stores the providers in a new
 * factory.
 */
package pw.otk.lk2.feature.home;

import dagger.internal.Factory;

import javax.inject.Provider;

import pw.otk.lk2.data.auth.AuthRepository;
import pw.otk.lk2.data.docs.DocumentRepository;
import pw.otk.lk2.data.news.NewsRepository;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<AuthRepository> authProvider;

  private final Provider<DocumentRepository> docsRepoProvider;

  private final Provider<NewsRepository> newsRepoProvider;

  public HomeViewModel_Factory(Provider<AuthRepository> authProvider,
      Provider<DocumentRepository> docsRepoProvider, Provider<NewsRepository> newsRepoProvider) {
    this.authProvider = authProvider;
    this.docsRepoProvider = docsRepoProvider;
    this.newsRepoProvider = newsRepoProvider;
  }

  @Override
  public HomeViewModel get() {
    // The providers are read in the same order as the constructor's parameters (auth, documents,
    // news). Reordering them here would hand the wrong values to the constructor only if the types
    // matched, but the three types differ, so the compiler rejects a mismatch.
    return newInstance(authProvider.get(), docsRepoProvider.get(), newsRepoProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<AuthRepository> authProvider,
      Provider<DocumentRepository> docsRepoProvider, Provider<NewsRepository> newsRepoProvider) {
    return new HomeViewModel_Factory(authProvider, docsRepoProvider, newsRepoProvider);
  }

  /**
   * This static entry builds the view model directly when all three dependencies are already
   * available.
   */
  public static HomeViewModel newInstance(AuthRepository auth, DocumentRepository docsRepo,
      NewsRepository newsRepo) {
    return new HomeViewModel(auth, docsRepo, newsRepo);
  }
}
