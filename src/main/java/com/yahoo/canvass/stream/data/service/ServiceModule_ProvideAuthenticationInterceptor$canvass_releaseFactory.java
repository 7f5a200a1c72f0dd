/*
 * Adapts ServiceModule's authentication interceptor method to Dagger's Factory interface. get
 * resolves an AuthenticationProvider and an ACookieProvider from their providers. The static
 * helper then passes both to the module and checks the result.
 */
package com.yahoo.canvass.stream.data.service;

import com.evnolin.mobile.acookieprovider.ACookieProvider;
import com.yahoo.canvass.api.AuthenticationProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ServiceModule_ProvideAuthenticationInterceptor$canvass_releaseFactory implements Factory<AuthenticationInterceptor> {
  private final ServiceModule module;

  private final Provider<AuthenticationProvider> authenticationProvider;

  private final Provider<ACookieProvider> aCookieProvider;

  public ServiceModule_ProvideAuthenticationInterceptor$canvass_releaseFactory(
      ServiceModule module,
      Provider<AuthenticationProvider> authenticationProvider,
      Provider<ACookieProvider> aCookieProvider) {
    this.module = module;
    this.authenticationProvider = authenticationProvider;
    this.aCookieProvider = aCookieProvider;
  }

  @Override
  public AuthenticationInterceptor get() {
    // Both values are resolved on every get call rather than once at construction.
    return provideAuthenticationInterceptor$canvass_release(module, authenticationProvider.get(), aCookieProvider.get());
  }

  public static ServiceModule_ProvideAuthenticationInterceptor$canvass_releaseFactory create(ServiceModule module, Provider<AuthenticationProvider> authenticationProvider, Provider<ACookieProvider> aCookieProvider) {
    return new ServiceModule_ProvideAuthenticationInterceptor$canvass_releaseFactory(module, authenticationProvider, aCookieProvider);
  }

  /**
   * checkNotNullFromProvides throws a NullPointerException when the module returns null, so a null
   * interceptor never reaches the caller. The failure shows up at injection time rather than
   * later, when the interceptor is used. Only the result is checked; the two arguments go to the
   * module as they are.
   */
  public static AuthenticationInterceptor provideAuthenticationInterceptor$canvass_release(ServiceModule instance, AuthenticationProvider authenticationProvider, ACookieProvider aCookieProvider) {
    return Preconditions.checkNotNullFromProvides(instance.provideAuthenticationInterceptor$canvass_release(authenticationProvider, aCookieProvider));
  }
}
