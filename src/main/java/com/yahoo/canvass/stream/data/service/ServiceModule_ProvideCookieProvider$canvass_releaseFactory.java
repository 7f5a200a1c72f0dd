/*
 * Exposes ServiceModule's CookieProvider to Dagger. get delegates to the static helper, which
 * calls the module method.
 */
package com.yahoo.canvass.stream.data.service;

import com.yahoo.canvass.api.CookieProvider;

import dagger.internal.Factory;

import org.jetbrains.annotations.Nullable;

public final class ServiceModule_ProvideCookieProvider$canvass_releaseFactory implements Factory<CookieProvider> {
  private final ServiceModule module;

  public ServiceModule_ProvideCookieProvider$canvass_releaseFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  @Nullable
  public CookieProvider get() {
    return provideCookieProvider$canvass_release(module);
  }

  public static ServiceModule_ProvideCookieProvider$canvass_releaseFactory create(ServiceModule module) {
    return new ServiceModule_ProvideCookieProvider$canvass_releaseFactory(module);
  }

  @Nullable
  public static CookieProvider provideCookieProvider$canvass_release(ServiceModule instance) {
    return instance.provideCookieProvider$canvass_release();
  }
}
