/*
 * Supplies a Retrofit instance by giving a base HttpUrl and an OkHttpClient, each obtained from a
 * provider, to ServiceModule.provideRetrofit$canvass_release. A call to get() resolves the base
 * URL first and the client second, then routes through the static helper, which rejects a null
 * result. If the client provider is unscoped, every get() also pays the cost of building a new
 * client.
 */
package com.yahoo.canvass.stream.data.service;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ServiceModule_ProvideRetrofit$canvass_releaseFactory implements Factory<Retrofit> {
  private final ServiceModule module;

  // Source of the base URL passed to the module; it is read on each get(), not once at
  // construction.
  private final Provider<HttpUrl> baseUrlProvider;

  private final Provider<OkHttpClient> clientProvider;

  public ServiceModule_ProvideRetrofit$canvass_releaseFactory(ServiceModule module,
      Provider<HttpUrl> baseUrlProvider, Provider<OkHttpClient> clientProvider) {
    this.module = module;
    this.baseUrlProvider = baseUrlProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public Retrofit get() {
    return provideRetrofit$canvass_release(module, baseUrlProvider.get(), clientProvider.get());
  }

  public static ServiceModule_ProvideRetrofit$canvass_releaseFactory create(ServiceModule module,
      Provider<HttpUrl> baseUrlProvider, Provider<OkHttpClient> clientProvider) {
    return new ServiceModule_ProvideRetrofit$canvass_releaseFactory(module, baseUrlProvider, clientProvider);
  }

  public static Retrofit provideRetrofit$canvass_release(ServiceModule instance, HttpUrl baseUrl,
      OkHttpClient client) {
    // A null Retrofit from the module raises NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideRetrofit$canvass_release(baseUrl, client));
  }
}
