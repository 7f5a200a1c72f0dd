/*
 * Supplies a SigningInterceptor by handing an OkHttpOAuthConsumer, taken from a provider, to
 * ServiceModule.provideOAuthSigningInterceptor$canvass_release. A call to get() resolves the
 * consumer provider first. It then goes through the static helper, which calls the module and
 * rejects a null result. Nothing is cached here, so each get() yields whatever the module returns
 * for a freshly resolved consumer.
 */
package com.yahoo.canvass.stream.data.service;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.akerfeldt.okhttp.signpost.OkHttpOAuthConsumer;
import se.akerfeldt.okhttp.signpost.SigningInterceptor;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ServiceModule_ProvideOAuthSigningInterceptor$canvass_releaseFactory implements Factory<SigningInterceptor> {
  private final ServiceModule module;

  private final Provider<OkHttpOAuthConsumer> okHttpOAuthConsumerProvider;

  public ServiceModule_ProvideOAuthSigningInterceptor$canvass_releaseFactory(ServiceModule module,
      Provider<OkHttpOAuthConsumer> okHttpOAuthConsumerProvider) {
    this.module = module;
    this.okHttpOAuthConsumerProvider = okHttpOAuthConsumerProvider;
  }

  @Override
  public SigningInterceptor get() {
    // The consumer provider is resolved on every call, so whether the consumer is shared or new
    // depends on how that provider is bound.
    return provideOAuthSigningInterceptor$canvass_release(module, okHttpOAuthConsumerProvider.get());
  }

  public static ServiceModule_ProvideOAuthSigningInterceptor$canvass_releaseFactory create(
      ServiceModule module, Provider<OkHttpOAuthConsumer> okHttpOAuthConsumerProvider) {
    return new ServiceModule_ProvideOAuthSigningInterceptor$canvass_releaseFactory(module, okHttpOAuthConsumerProvider);
  }

  public static SigningInterceptor provideOAuthSigningInterceptor$canvass_release(
      ServiceModule instance, OkHttpOAuthConsumer okHttpOAuthConsumer) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, because
    // this binding is not declared nullable.
    return Preconditions.checkNotNullFromProvides(instance.provideOAuthSigningInterceptor$canvass_release(okHttpOAuthConsumer));
  }
}
