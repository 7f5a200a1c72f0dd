/*
 * Builds AuthenticationInterceptor instances for Dagger from five providers: an authentication
 * provider, an ACookieProvider and three strings. The factory only keeps the providers. Each get
 * call pulls a current value from all five and hands them to newInstance, which calls the
 * interceptor constructor.
 */
package com.yahoo.canvass.stream.data.service;

import com.evnolin.mobile.acookieprovider.ACookieProvider;
import com.yahoo.canvass.api.AuthenticationProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthenticationInterceptor_Factory implements Factory<AuthenticationInterceptor> {
  private final Provider<AuthenticationProvider> authenticationProvider;

  private final Provider<ACookieProvider> aCookieProvider;

  /**
   * The three string providers share one type, so the compiler cannot catch them being passed in
   * the wrong order. The constructor, create and newInstance all take them as namespace, consumer
   * key, then allowed URL.
   */
  private final Provider<String> cpNamespaceProvider;

  private final Provider<String> oAuthConsumerKeyProvider;

  private final Provider<String> allowedUrlProvider;

  public AuthenticationInterceptor_Factory(
      Provider<AuthenticationProvider> authenticationProvider,
      Provider<ACookieProvider> aCookieProvider,
      Provider<String> cpNamespaceProvider,
      Provider<String> oAuthConsumerKeyProvider,
      Provider<String> allowedUrlProvider) {
    this.authenticationProvider = authenticationProvider;
    this.aCookieProvider = aCookieProvider;
    this.cpNamespaceProvider = cpNamespaceProvider;
    this.oAuthConsumerKeyProvider = oAuthConsumerKeyProvider;
    this.allowedUrlProvider = allowedUrlProvider;
  }

  @Override
  public AuthenticationInterceptor get() {
    // Nothing is cached here: two get calls make two interceptors. Each provider's get runs once
    // per call, in argument order.
    return newInstance(authenticationProvider.get(), aCookieProvider.get(), cpNamespaceProvider.get(), oAuthConsumerKeyProvider.get(), allowedUrlProvider.get());
  }

  public static AuthenticationInterceptor_Factory create(Provider<AuthenticationProvider> authenticationProvider, Provider<ACookieProvider> aCookieProvider, Provider<String> cpNamespaceProvider, Provider<String> oAuthConsumerKeyProvider, Provider<String> allowedUrlProvider) {
    return new AuthenticationInterceptor_Factory(authenticationProvider, aCookieProvider, cpNamespaceProvider, oAuthConsumerKeyProvider, allowedUrlProvider);
  }

  /**
   * Can be called without Dagger. It passes its arguments straight to the constructor with no null
   * checks.
   */
  public static AuthenticationInterceptor newInstance(AuthenticationProvider authenticationProvider, ACookieProvider aCookieProvider, String cpNamespace, String oAuthConsumerKey, String allowedUrl) {
    return new AuthenticationInterceptor(authenticationProvider, aCookieProvider, cpNamespace, oAuthConsumerKey, allowedUrl);
  }
}
