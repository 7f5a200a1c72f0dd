/*
 * Builds an OkHttpClient by passing eight interceptors, each fetched from its own provider, to
 * ServiceModule.provideOkHttpClient$canvass_release. Control runs from get() to the static helper
 * and then to the module. The module method decides how the interceptors are attached and in what
 * order; this class only fixes which argument each one fills. Nothing is cached, so every get()
 * resolves all eight providers and asks the module for a client.
 */
package com.yahoo.canvass.stream.data.service;

import com.yahoo.canvass.common.network.ConnectionInterceptor;
import com.yahoo.canvass.common.network.GzipRequestInterceptor;
import com.yahoo.canvass.common.network.NetworkLoggingInterceptor;
import com.yahoo.canvass.common.network.UserAgentInterceptor;
import com.yahoo.mobile.client.share.yokhttp.TelemetryLogInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import se.akerfeldt.okhttp.signpost.SigningInterceptor;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ServiceModule_ProvideOkHttpClient$canvass_releaseFactory implements Factory<OkHttpClient> {
  // The module whose provide method builds the client; the eight provider fields below feed its
  // parameters in the same order as they are declared.
  private final ServiceModule module;

  private final Provider<NetworkLoggingInterceptor> canvassNetworkInterceptorProvider;

  private final Provider<TelemetryLogInterceptor> telemetryLogInterceptorProvider;

  private final Provider<CookieInterceptor> cookieInterceptorProvider;

  private final Provider<AuthenticationInterceptor> authenticationInterceptorProvider;

  private final Provider<UserAgentInterceptor> userAgentInterceptorProvider;

  private final Provider<GzipRequestInterceptor> gzipRequestInterceptorProvider;

  private final Provider<SigningInterceptor> signingInterceptorProvider;

  private final Provider<ConnectionInterceptor> connectionInterceptorProvider;

  // Only stores the providers and calls none of them, so constructing this factory builds no
  // interceptor; they are produced only when get() runs.
  public ServiceModule_ProvideOkHttpClient$canvass_releaseFactory(ServiceModule module,
      Provider<NetworkLoggingInterceptor> canvassNetworkInterceptorProvider,
      Provider<TelemetryLogInterceptor> telemetryLogInterceptorProvider,
      Provider<CookieInterceptor> cookieInterceptorProvider,
      Provider<AuthenticationInterceptor> authenticationInterceptorProvider,
      Provider<UserAgentInterceptor> userAgentInterceptorProvider,
      Provider<GzipRequestInterceptor> gzipRequestInterceptorProvider,
      Provider<SigningInterceptor> signingInterceptorProvider,
      Provider<ConnectionInterceptor> connectionInterceptorProvider) {
    this.module = module;
    this.canvassNetworkInterceptorProvider = canvassNetworkInterceptorProvider;
    this.telemetryLogInterceptorProvider = telemetryLogInterceptorProvider;
    this.cookieInterceptorProvider = cookieInterceptorProvider;
    this.authenticationInterceptorProvider = authenticationInterceptorProvider;
    this.userAgentInterceptorProvider = userAgentInterceptorProvider;
    this.gzipRequestInterceptorProvider = gzipRequestInterceptorProvider;
    this.signingInterceptorProvider = signingInterceptorProvider;
    this.connectionInterceptorProvider = connectionInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // Providers are called left to right in parameter order, so any unscoped interceptor binding
    // creates a new instance on every get(). A provider that throws stops the build before the
    // module method is reached.
    return provideOkHttpClient$canvass_release(module, canvassNetworkInterceptorProvider.get(), telemetryLogInterceptorProvider.get(), cookieInterceptorProvider.get(), authenticationInterceptorProvider.get(), userAgentInterceptorProvider.get(), gzipRequestInterceptorProvider.get(), signingInterceptorProvider.get(), connectionInterceptorProvider.get());
  }

  // Static creator that wraps the same nine arguments as the constructor and does nothing else.
  public static ServiceModule_ProvideOkHttpClient$canvass_releaseFactory create(ServiceModule module,
      Provider<NetworkLoggingInterceptor> canvassNetworkInterceptorProvider,
      Provider<TelemetryLogInterceptor> telemetryLogInterceptorProvider,
      Provider<CookieInterceptor> cookieInterceptorProvider,
      Provider<AuthenticationInterceptor> authenticationInterceptorProvider,
      Provider<UserAgentInterceptor> userAgentInterceptorProvider,
      Provider<GzipRequestInterceptor> gzipRequestInterceptorProvider,
      Provider<SigningInterceptor> signingInterceptorProvider,
      Provider<ConnectionInterceptor> connectionInterceptorProvider) {
    return new ServiceModule_ProvideOkHttpClient$canvass_releaseFactory(module, canvassNetworkInterceptorProvider, telemetryLogInterceptorProvider, cookieInterceptorProvider, authenticationInterceptorProvider, userAgentInterceptorProvider, gzipRequestInterceptorProvider, signingInterceptorProvider, connectionInterceptorProvider);
  }

  // The static form lets a caller that already holds the interceptor instances get a checked
  // client without going through providers.
  public static OkHttpClient provideOkHttpClient$canvass_release(ServiceModule instance,
      NetworkLoggingInterceptor canvassNetworkInterceptor,
      TelemetryLogInterceptor telemetryLogInterceptor, CookieInterceptor cookieInterceptor,
      AuthenticationInterceptor authenticationInterceptor,
      UserAgentInterceptor userAgentInterceptor,
      GzipRequestInterceptor gzipRequestInterceptor, SigningInterceptor signingInterceptor,
      ConnectionInterceptor connectionInterceptor) {
    // A null client from the module raises NullPointerException here rather than being handed to
    // dependants such as a Retrofit binding.
    return Preconditions.checkNotNullFromProvides(instance.provideOkHttpClient$canvass_release(canvassNetworkInterceptor, telemetryLogInterceptor, cookieInterceptor, authenticationInterceptor, userAgentInterceptor, gzipRequestInterceptor, signingInterceptor, connectionInterceptor));
  }
}
