/*
 * Builds StreamInteractorImpl objects for Dagger. It calls the no-argument constructor and then
 * fills three fields through the static setters of StreamInteractorImpl_MembersInjector. The
 * factory holds one Provider per field and pulls a value from each on every get() call. Whether
 * those values are shared or fresh therefore depends on the providers it was given.
 */
package com.yahoo.canvass.stream.domain.interactor;

import com.yahoo.canvass.stream.data.entity.app.config.ClientAppConfig;
import com.yahoo.canvass.stream.data.service.CanvassApi;

import dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class StreamInteractorImpl_Factory implements Factory<StreamInteractorImpl> {
  private final Provider<CanvassApi> canvassApiProvider;

  private final Provider<ClientAppConfig> _clientAppConfigProvider;

  private final Provider<Executor> providedThreadPoolProvider;

  public StreamInteractorImpl_Factory(
      Provider<CanvassApi> canvassApiProvider,
      Provider<ClientAppConfig> _clientAppConfigProvider,
      Provider<Executor> providedThreadPoolProvider) {
    this.canvassApiProvider = canvassApiProvider;
    this._clientAppConfigProvider = _clientAppConfigProvider;
    this.providedThreadPoolProvider = providedThreadPoolProvider;
  }

  @Override
  public StreamInteractorImpl get() {
    // Construction comes first and field setting after. While the StreamInteractorImpl constructor
    // runs, canvassApi, _clientAppConfig and providedThreadPool still hold their default values,
    // so nothing the constructor does can use them.
    StreamInteractorImpl instance = newInstance();
    StreamInteractorImpl_MembersInjector.injectCanvassApi(instance, canvassApiProvider.get());
    StreamInteractorImpl_MembersInjector.inject_clientAppConfig(
        instance, _clientAppConfigProvider.get());
    StreamInteractorImpl_MembersInjector.injectProvidedThreadPool(
        instance, providedThreadPoolProvider.get());
    return instance;
  }

  /**
   * Static equivalent of the constructor. It only stores the three providers and does not call any
   * of them.
   */
  public static StreamInteractorImpl_Factory create(
      Provider<CanvassApi> canvassApiProvider,
      Provider<ClientAppConfig> _clientAppConfigProvider,
      Provider<Executor> providedThreadPoolProvider) {
    return new StreamInteractorImpl_Factory(
        canvassApiProvider, _clientAppConfigProvider, providedThreadPoolProvider);
  }

  /**
   * Returns a bare instance with none of the injected fields set. A caller using it directly must
   * set them itself, for example through StreamInteractorImpl_MembersInjector.
   */
  public static StreamInteractorImpl newInstance() {
    return new StreamInteractorImpl();
  }
}
