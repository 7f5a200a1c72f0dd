/*
 * Supplies the CanvassApi to Dagger. get resolves a Retrofit instance from its provider and hands
 * it, with the module, to the static helper. The helper asks ServiceModule to create the API and
 * rejects a null result with a NullPointerException.
 */
package com.yahoo.canvass.stream.data.service;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ServiceModule_ProvideCanvassApi$canvass_releaseFactory implements Factory<CanvassApi> {
  private final ServiceModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ServiceModule_ProvideCanvassApi$canvass_releaseFactory(
      ServiceModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public CanvassApi get() {
    // Retrofit is obtained on every get call, so each call uses whatever instance the Retrofit
    // provider returns at that moment.
    return provideCanvassApi$canvass_release(module, retrofitProvider.get());
  }

  public static ServiceModule_ProvideCanvassApi$canvass_releaseFactory create(ServiceModule module, Provider<Retrofit> retrofitProvider) {
    return new ServiceModule_ProvideCanvassApi$canvass_releaseFactory(module, retrofitProvider);
  }

  public static CanvassApi provideCanvassApi$canvass_release(ServiceModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(instance.provideCanvassApi$canvass_release(retrofit));
  }
}
