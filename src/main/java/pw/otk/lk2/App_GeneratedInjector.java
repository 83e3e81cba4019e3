package pw.otk.lk2;

/**
 * Entry point interface to inject members into {@link pw.otk.lk2.App}.
 */
public interface App_GeneratedInjector {
  /**
   * SingletonC extends this interface, so App receives its fields from the root, application-wide
   * component.
   */
  void injectApp(App app);
}
