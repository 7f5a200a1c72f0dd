/*
 * Supplies the Executor returned by ServiceModule.provideThreadPool$canvass_release, delegating
 * through the static helper on every get().
 */
package com.yahoo.canvass.stream.data.service;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ServiceModule_ProvideThreadPool$canvass_releaseFactory implements Factory<Executor> {
  private final ServiceModule module;

  public ServiceModule_ProvideThreadPool$canvass_releaseFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public Executor get() {
    // This class holds no executor. Whether repeated calls share one pool depends on the module
    // method or on a scope applied outside this class.
    return provideThreadPool$canvass_release(module);
  }

  public static ServiceModule_ProvideThreadPool$canvass_releaseFactory create(ServiceModule module) {
    return new ServiceModule_ProvideThreadPool$canvass_releaseFactory(module);
  }

  public static Executor provideThreadPool$canvass_release(ServiceModule instance) {
    // Throws NullPointerException if the module returns a null executor.
    return Preconditions.checkNotNullFromProvides(instance.provideThreadPool$canvass_release());
  }
}
