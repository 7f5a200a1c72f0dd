/*
 * Builds CookieInterceptor instances for Dagger from a cookie provider, an ACookieProvider and an
 * allowed-URL string. create wraps the three providers. get reads each provider once and passes
 * the values to newInstance, which calls the interceptor constructor, so every get yields a new
 * interceptor.
 */
package com.yahoo.canvass.stream.data.service;

import com.evnolin.mobile.acookieprovider.ACookieProvider;
import com.yahoo.canvass.api.CookieProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CookieInterceptor_Factory implements Factory<CookieInterceptor> {
  private final Provider<CookieProvider> cookieProvider;

  private final Provider<ACookieProvider> aCookieProvider;

  private final Provider<String> allowedUrlProvider;

  public CookieInterceptor_Factory(
      Provider<CookieProvider> cookieProvider,
      Provider<ACookieProvider> aCookieProvider,
      Provider<String> allowedUrlProvider) {
    this.cookieProvider = cookieProvider;
    this.aCookieProvider = aCookieProvider;
    this.allowedUrlProvider = allowedUrlProvider;
  }

  @Override
  public CookieInterceptor get() {
    return newInstance(cookieProvider.get(), aCookieProvider.get(), allowedUrlProvider.get());
  }

  public static CookieInterceptor_Factory create(Provider<CookieProvider> cookieProvider, Provider<ACookieProvider> aCookieProvider, Provider<String> allowedUrlProvider) {
    return new CookieInterceptor_Factory(cookieProvider, aCookieProvider, allowedUrlProvider);
  }

  /**
   * Can be called without Dagger. It passes its arguments straight to the constructor with no null
   * checks.
   */
  public static CookieInterceptor newInstance(CookieProvider cookieProvider, ACookieProvider aCookieProvider, String allowedUrl) {
    return new CookieInterceptor(cookieProvider, aCookieProvider, allowedUrl);
  }
}
