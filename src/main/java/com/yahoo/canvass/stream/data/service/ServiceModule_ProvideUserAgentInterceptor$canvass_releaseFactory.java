/*
 * Supplies a UserAgentInterceptor by calling
 * ServiceModule.provideUserAgentInterceptor$canvass_release, which takes no inputs beyond the
 * module. A call to get() delegates to the static helper, which makes the call and rejects null.
 * No instance is kept here between calls.
 */
package com.yahoo.canvass.stream.data.service;

import com.yahoo.canvass.common.network.UserAgentInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ServiceModule_ProvideUserAgentInterceptor$canvass_releaseFactory implements Factory<UserAgentInterceptor> {
  private final ServiceModule module;

  public ServiceModule_ProvideUserAgentInterceptor$canvass_releaseFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public UserAgentInterceptor get() {
    // Each call asks the module again; sharing one interceptor across calls needs a scope applied
    // outside this class.
    return provideUserAgentInterceptor$canvass_release(module);
  }

  public static ServiceModule_ProvideUserAgentInterceptor$canvass_releaseFactory create(
      ServiceModule module) {
    return new ServiceModule_ProvideUserAgentInterceptor$canvass_releaseFactory(module);
  }

  public static UserAgentInterceptor provideUserAgentInterceptor$canvass_release(
      ServiceModule instance) {
    // A null interceptor from the module raises NullPointerException instead of being injected.
    return Preconditions.checkNotNullFromProvides(instance.provideUserAgentInterceptor$canvass_release());
  }
}
