/*
 * Declares one method that fills the dependencies of an OtkMessagingService instance.
 */
package pw.otk.lk2.notifications;

public interface OtkMessagingService_GeneratedInjector {
  void injectOtkMessagingService(OtkMessagingService otkMessagingService);
}
