/*
 * Supplies an OkHttpOAuthConsumer by calling
 * ServiceModule.provideOkHttpOAuthConsumer$canvass_release, which needs nothing but the module
 * itself. The static helper makes the call and checks for null, and get() delegates to it each
 * time without caching.
 */
package com.yahoo.canvass.stream.data.service;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import se.akerfeldt.okhttp.signpost.OkHttpOAuthConsumer;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ServiceModule_ProvideOkHttpOAuthConsumer$canvass_releaseFactory implements Factory<OkHttpOAuthConsumer> {
  private final ServiceModule module;

  public ServiceModule_ProvideOkHttpOAuthConsumer$canvass_releaseFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public OkHttpOAuthConsumer get() {
    return provideOkHttpOAuthConsumer$canvass_release(module);
  }

  public static ServiceModule_ProvideOkHttpOAuthConsumer$canvass_releaseFactory create(
      ServiceModule module) {
    return new ServiceModule_ProvideOkHttpOAuthConsumer$canvass_releaseFactory(module);
  }

  public static OkHttpOAuthConsumer provideOkHttpOAuthConsumer$canvass_release(
      ServiceModule instance) {
    // Throws NullPointerException if the module returns null, since this binding is not declared
    // nullable.
    return Preconditions.checkNotNullFromProvides(instance.provideOkHttpOAuthConsumer$canvass_release());
  }
}
