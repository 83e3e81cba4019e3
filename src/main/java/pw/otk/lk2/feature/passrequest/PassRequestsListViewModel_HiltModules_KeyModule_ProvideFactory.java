/*
 * Supplies the key-set flag from PassRequestsListViewModel_HiltModules.KeyModule.provide() to the
 * injection graph, using one shared factory object that create() returns.
 */
package pw.otk.lk2.feature.passrequest;

import dagger.internal.Factory;

public final class PassRequestsListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PassRequestsListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PassRequestsListViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder is initialized on the first read in create(), which builds the one instance lazily
   * and then reuses it.
   */
  private static final class InstanceHolder {
    private static final PassRequestsListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PassRequestsListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
