/*
 * Supplies the service's base HttpUrl to Dagger by calling ServiceModule. get takes no
 * dependencies, and checkNotNullFromProvides turns a null from the module into an immediate
 * NullPointerException.
 */
package com.yahoo.canvass.stream.data.service;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.HttpUrl;

public final class ServiceModule_ProvideBaseUrl$canvass_releaseFactory implements Factory<HttpUrl> {
  private final ServiceModule module;

  public ServiceModule_ProvideBaseUrl$canvass_releaseFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public HttpUrl get() {
    return provideBaseUrl$canvass_release(module);
  }

  public static ServiceModule_ProvideBaseUrl$canvass_releaseFactory create(ServiceModule module) {
    return new ServiceModule_ProvideBaseUrl$canvass_releaseFactory(module);
  }

  /**
   * This method is static, so it can be called without a factory instance.
   */
  public static HttpUrl provideBaseUrl$canvass_release(ServiceModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideBaseUrl$canvass_release());
  }
}
