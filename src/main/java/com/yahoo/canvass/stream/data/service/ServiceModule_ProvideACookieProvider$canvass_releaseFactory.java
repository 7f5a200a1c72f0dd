/*
 * Adapts ServiceModule's ACookieProvider method to Dagger's Factory interface. get resolves a
 * Context from its provider and passes it, with the module, to the static helper, which calls the
 * module method.
 */
package com.yahoo.canvass.stream.data.service;

import android.content.Context;

import com.evnolin.mobile.acookieprovider.ACookieProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.jetbrains.annotations.Nullable;

public final class ServiceModule_ProvideACookieProvider$canvass_releaseFactory implements Factory<ACookieProvider> {
  private final ServiceModule module;

  private final Provider<Context> contextProvider;

  public ServiceModule_ProvideACookieProvider$canvass_releaseFactory(
      ServiceModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  @Nullable
  public ACookieProvider get() {
    return provideACookieProvider$canvass_release(module, contextProvider.get());
  }

  public static ServiceModule_ProvideACookieProvider$canvass_releaseFactory create(ServiceModule module, Provider<Context> contextProvider) {
    return new ServiceModule_ProvideACookieProvider$canvass_releaseFactory(module, contextProvider);
  }

  @Nullable
  public static ACookieProvider provideACookieProvider$canvass_release(ServiceModule instance, Context context) {
    return instance.provideACookieProvider$canvass_release(context);
  }
}
