/*
 * Supplies an AuthenticationProvider from ServiceModule.provideTokenProvider$canvass_release and,
 * unlike most bindings in this package, lets the value be null.
 */
package com.yahoo.canvass.stream.data.service;

import com.yahoo.canvass.api.AuthenticationProvider;

import dagger.internal.Factory;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ServiceModule_ProvideTokenProvider$canvass_releaseFactory implements Factory<AuthenticationProvider> {
  private final ServiceModule module;

  public ServiceModule_ProvideTokenProvider$canvass_releaseFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  @Nullable
  public AuthenticationProvider get() {
    // Marked @Nullable, so injection sites must accept a null provider.
    return provideTokenProvider$canvass_release(module);
  }

  public static ServiceModule_ProvideTokenProvider$canvass_releaseFactory create(
      ServiceModule module) {
    return new ServiceModule_ProvideTokenProvider$canvass_releaseFactory(module);
  }

  @Nullable
  public static AuthenticationProvider provideTokenProvider$canvass_release(ServiceModule instance) {
    // Returned without checkNotNullFromProvides, so a null from the module passes straight through
    // to callers instead of throwing.
    return instance.provideTokenProvider$canvass_release();
  }
}
