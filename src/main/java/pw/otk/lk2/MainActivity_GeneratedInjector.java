package pw.otk.lk2;

/**
 * Entry point interface to inject members into {@link pw.otk.lk2.MainActivity}.
 */
public interface MainActivity_GeneratedInjector {
  /**
   * ActivityC extends this interface, so MainActivity is injected from the activity-scope
   * component.
   */
  void injectMainActivity(MainActivity activity);
}
