/*
 * Supplies an Android Context to Dagger by asking ServiceModule for it. get needs no dependencies,
 * and checkNotNullFromProvides rejects a null from the module with a NullPointerException.
 */
package com.yahoo.canvass.stream.data.service;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ServiceModule_ProvideContext$canvass_releaseFactory implements Factory<Context> {
  private final ServiceModule module;

  public ServiceModule_ProvideContext$canvass_releaseFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext$canvass_release(module);
  }

  public static ServiceModule_ProvideContext$canvass_releaseFactory create(ServiceModule module) {
    return new ServiceModule_ProvideContext$canvass_releaseFactory(module);
  }

  public static Context provideContext$canvass_release(ServiceModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideContext$canvass_release());
  }
}
