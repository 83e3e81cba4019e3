/*
 * Injects OtkMessagingService's fields from a service-level Hilt component before the Firebase
 * service's own onCreate runs, so the injected members are set before any token or message
 * callback. The component manager is built on first use and then reused for the life of this
 * service instance.
 */
package pw.otk.lk2.notifications;

import androidx.annotation.CallSuper;
import com.google.firebase.messaging.FirebaseMessagingService;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base of {@link OtkMessagingService}: injects its fields from the service component in onCreate.
 */
public abstract class Hilt_OtkMessagingService extends FirebaseMessagingService implements GeneratedComponentManagerHolder {
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  @CallSuper
  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public final ServiceComponentManager componentManager() {
    // Double-checked locking: the volatile field lets later calls skip the lock, and the second
    // check inside the lock stops two threads from each building a manager.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = new ServiceComponentManager(this);
        }
      }
    }
    return componentManager;
  }

  protected void inject() {
    // A second inject call, for example from an override that also calls super, does nothing.
    if (!injected) {
      injected = true;
      ((OtkMessagingService_GeneratedInjector) generatedComponent()).injectOtkMessagingService(UnsafeCasts.<OtkMessagingService>unsafeCast(this));
    }
  }
}
