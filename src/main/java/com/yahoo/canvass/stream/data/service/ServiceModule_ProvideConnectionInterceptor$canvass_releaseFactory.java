/*
 * Supplies the ConnectionInterceptor to Dagger by calling ServiceModule, with no other inputs.
 */
package com.yahoo.canvass.stream.data.service;

import com.yahoo.canvass.common.network.ConnectionInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ServiceModule_ProvideConnectionInterceptor$canvass_releaseFactory implements Factory<ConnectionInterceptor> {
  private final ServiceModule module;

  public ServiceModule_ProvideConnectionInterceptor$canvass_releaseFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public ConnectionInterceptor get() {
    return provideConnectionInterceptor$canvass_release(module);
  }

  public static ServiceModule_ProvideConnectionInterceptor$canvass_releaseFactory create(ServiceModule module) {
    return new ServiceModule_ProvideConnectionInterceptor$canvass_releaseFactory(module);
  }

  /**
   * checkNotNullFromProvides makes a null from the module fail here with a NullPointerException,
   * instead of leaving a null interceptor in the graph. Otherwise the module's result is returned
   * as it is.
   */
  public static ConnectionInterceptor provideConnectionInterceptor$canvass_release(ServiceModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideConnectionInterceptor$canvass_release());
  }
}
