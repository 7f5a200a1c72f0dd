/*
 * Supplies a TelemetryLogInterceptor by calling
 * ServiceModule.provideTelemetryLogInterceptor$canvass_release, which takes only the module. Each
 * get() goes through the static helper and returns whatever the module method produces, with no
 * caching in this class.
 */
package com.yahoo.canvass.stream.data.service;

import com.yahoo.mobile.client.share.yokhttp.TelemetryLogInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ServiceModule_ProvideTelemetryLogInterceptor$canvass_releaseFactory implements Factory<TelemetryLogInterceptor> {
  private final ServiceModule module;

  public ServiceModule_ProvideTelemetryLogInterceptor$canvass_releaseFactory(
      ServiceModule module) {
    this.module = module;
  }

  @Override
  public TelemetryLogInterceptor get() {
    return provideTelemetryLogInterceptor$canvass_release(module);
  }

  public static ServiceModule_ProvideTelemetryLogInterceptor$canvass_releaseFactory create(
      ServiceModule module) {
    return new ServiceModule_ProvideTelemetryLogInterceptor$canvass_releaseFactory(module);
  }

  public static TelemetryLogInterceptor provideTelemetryLogInterceptor$canvass_release(
      ServiceModule instance) {
    // checkNotNullFromProvides turns a null interceptor into a NullPointerException, so callers of
    // get() never receive null.
    return Preconditions.checkNotNullFromProvides(instance.provideTelemetryLogInterceptor$canvass_release());
  }
}
