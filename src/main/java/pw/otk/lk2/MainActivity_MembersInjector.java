/*
 * Sets MainActivity's auth field: injectMembers asks the provider for an AuthRepository on each
 * call and passes it to injectAuth, which callers can also use with an instance they already hold.
 */
package pw.otk.lk2;

import dagger.MembersInjector;

import javax.inject.Provider;

import pw.otk.lk2.data.auth.AuthRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<AuthRepository> authProvider;

  public MainActivity_MembersInjector(Provider<AuthRepository> authProvider) {
    this.authProvider = authProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<AuthRepository> authProvider) {
    return new MainActivity_MembersInjector(authProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectAuth(instance, authProvider.get());
  }

  public static void injectAuth(MainActivity instance, AuthRepository auth) {
    // Writes the field directly, so auth must stay non-private and visible within this package.
    instance.auth = auth;
  }
}
