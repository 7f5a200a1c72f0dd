/*
 * Adapts ServiceModule's cookie interceptor method to Dagger's Factory interface. get pulls a
 * CookieProvider and an ACookieProvider from their providers and hands them, with the module, to
 * the static helper.
 */
package com.yahoo.canvass.stream.data.service;

import com.evnolin.mobile.acookieprovider.ACookieProvider;
import com.yahoo.canvass.api.CookieProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ServiceModule_ProvideCookieInterceptor$canvass_releaseFactory implements Factory<CookieInterceptor> {
  private final ServiceModule module;

  private final Provider<CookieProvider> cookieProvider;

  private final Provider<ACookieProvider> aCookieProvider;

  public ServiceModule_ProvideCookieInterceptor$canvass_releaseFactory(
      ServiceModule module,
      Provider<CookieProvider> cookieProvider,
      Provider<ACookieProvider> aCookieProvider) {
    this.module = module;
    this.cookieProvider = cookieProvider;
    this.aCookieProvider = aCookieProvider;
  }

  @Override
  public CookieInterceptor get() {
    // The providers are called once per get, so each request resolves fresh values.
    return provideCookieInterceptor$canvass_release(module, cookieProvider.get(), aCookieProvider.get());
  }

  public static ServiceModule_ProvideCookieInterceptor$canvass_releaseFactory create(ServiceModule module, Provider<CookieProvider> cookieProvider, Provider<ACookieProvider> aCookieProvider) {
    return new ServiceModule_ProvideCookieInterceptor$canvass_releaseFactory(module, cookieProvider, aCookieProvider);
  }

  /**
   * Only the result is checked: checkNotNullFromProvides throws a NullPointerException if the
   * module returns null. The two arguments are passed through without any check.
   */
  public static CookieInterceptor provideCookieInterceptor$canvass_release(ServiceModule instance, CookieProvider cookieProvider, ACookieProvider aCookieProvider) {
    return Preconditions.checkNotNullFromProvides(instance.provideCookieInterceptor$canvass_release(cookieProvider, aCookieProvider));
  }
}
