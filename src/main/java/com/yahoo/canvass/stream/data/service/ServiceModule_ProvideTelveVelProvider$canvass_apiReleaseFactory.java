/*
 * Dagger factory that supplies a BCookieProvider by delegating to the module's provider method.
 */
package com.yahoo.canvass.stream.data.service;

import com.yahoo.data.bcookieprovider.BCookieProvider;

import dagger.internal.Factory;

import org.jetbrains.annotations.Nullable;

public final class ServiceModule_ProvideTelveVelProvider$canvass_apiReleaseFactory
    implements Factory<BCookieProvider> {
  private final ServiceModule module;

  public ServiceModule_ProvideTelveVelProvider$canvass_apiReleaseFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  @Nullable
  public BCookieProvider get() {
    // Nothing is cached: each get calls the module again, and the result may be null, as the
    // annotation allows.
    return provideTelveVelProvider$canvass_apiRelease(module);
  }

  public static ServiceModule_ProvideTelveVelProvider$canvass_apiReleaseFactory create(
      ServiceModule module) {
    return new ServiceModule_ProvideTelveVelProvider$canvass_apiReleaseFactory(module);
  }

  @Nullable
  public static BCookieProvider provideTelveVelProvider$canvass_apiRelease(ServiceModule instance) {
    // Static so the same provision can be called without a factory instance.
    return instance.provideTelveVelProvider$canvass_apiRelease();
  }
}
