/*
 * Turns KeyModule.provide into a Dagger Factory of Boolean. create() returns a single instance
 * created on first access through InstanceHolder. get() and the static provide() both forward to
 * the module method, which always returns true.
 */
package pw.otk.lk2.feature.docs;

import dagger.internal.Factory;

public final class DocumentDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DocumentDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DocumentDetailViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final DocumentDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DocumentDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
