/*
 * Turns KeyModule.provide into a Factory<Boolean> whose get() always returns true for
 * EntryRequestsListViewModel's key entry. create() hands back a single instance that a nested
 * holder class builds the first time it is loaded.
 */
package pw.otk.lk2.feature.cars;

import dagger.internal.Factory;

public final class EntryRequestsListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static EntryRequestsListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return EntryRequestsListViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final EntryRequestsListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EntryRequestsListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
