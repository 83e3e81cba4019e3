/*
 * Builds WorkRequestFormViewModel objects for Dagger from two providers: one for
 * WorkRequestRepository and one for AuthRepository. Each get() takes one value from each provider
 * and passes both to newInstance, which calls the constructor. create() only wraps the providers
 * in a new factory and does not resolve them.
 */
package pw.otk.lk2.feature.work;

import dagger.internal.Factory;

import javax.inject.Provider;

import pw.otk.lk2.data.auth.AuthRepository;
import pw.otk.lk2.data.work.WorkRequestRepository;

public final class WorkRequestFormViewModel_Factory implements Factory<WorkRequestFormViewModel> {
  private final Provider<WorkRequestRepository> repoProvider;

  private final Provider<AuthRepository> authProvider;

  public WorkRequestFormViewModel_Factory(Provider<WorkRequestRepository> repoProvider,
      Provider<AuthRepository> authProvider) {
    this.repoProvider = repoProvider;
    this.authProvider = authProvider;
  }

  @Override
  public WorkRequestFormViewModel get() {
    // The argument order follows the constructor: work request repository first, auth repository
    // second. Both providers are read on each call, so every get() builds a new view model.
    return newInstance(repoProvider.get(), authProvider.get());
  }

  public static WorkRequestFormViewModel_Factory create(
      Provider<WorkRequestRepository> repoProvider, Provider<AuthRepository> authProvider) {
    return new WorkRequestFormViewModel_Factory(repoProvider, authProvider);
  }

  public static WorkRequestFormViewModel newInstance(WorkRequestRepository repo,
      AuthRepository authRepository) {
    return new WorkRequestFormViewModel(repo, authRepository);
  }
}
