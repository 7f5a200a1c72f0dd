/*
 * Fills the three injectable fields of a StreamInteractorImpl that has already been constructed.
 * injectMembers pulls one value from each stored Provider and hands it to the matching static
 * setter. StreamInteractorImpl_Factory calls the same static setters directly, so both paths write
 * the fields in the same way. The setters assign the target object's fields directly, which
 * requires the fields to be visible from this package.
 */
package com.yahoo.canvass.stream.domain.interactor;

import com.yahoo.canvass.stream.data.entity.app.config.ClientAppConfig;
import com.yahoo.canvass.stream.data.service.CanvassApi;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class StreamInteractorImpl_MembersInjector
    implements MembersInjector<StreamInteractorImpl> {
  private final Provider<CanvassApi> canvassApiProvider;

  private final Provider<ClientAppConfig> _clientAppConfigProvider;

  private final Provider<Executor> providedThreadPoolProvider;

  public StreamInteractorImpl_MembersInjector(
      Provider<CanvassApi> canvassApiProvider,
      Provider<ClientAppConfig> _clientAppConfigProvider,
      Provider<Executor> providedThreadPoolProvider) {
    this.canvassApiProvider = canvassApiProvider;
    this._clientAppConfigProvider = _clientAppConfigProvider;
    this.providedThreadPoolProvider = providedThreadPoolProvider;
  }

  @Override
  public void injectMembers(StreamInteractorImpl instance) {
    // Every call asks each provider again. Injecting the same instance twice replaces all three
    // fields with whatever the providers return the second time.
    injectCanvassApi(instance, canvassApiProvider.get());
    inject_clientAppConfig(instance, _clientAppConfigProvider.get());
    injectProvidedThreadPool(instance, providedThreadPoolProvider.get());
  }

  /**
   * Returns the injector typed as the MembersInjector interface. Like the constructor, it only
   * stores the providers and does not call them.
   */
  public static MembersInjector<StreamInteractorImpl> create(
      Provider<CanvassApi> canvassApiProvider,
      Provider<ClientAppConfig> _clientAppConfigProvider,
      Provider<Executor> providedThreadPoolProvider) {
    return new StreamInteractorImpl_MembersInjector(
        canvassApiProvider, _clientAppConfigProvider, providedThreadPoolProvider);
  }

  /**
   * The annotation names the fully qualified field this setter writes. The setter is a plain
   * assignment, so it stores whatever it is given, null included.
   */
  @InjectedFieldSignature("com.yahoo.canvass.stream.domain.interactor.StreamInteractorImpl.canvassApi")
  public static void injectCanvassApi(StreamInteractorImpl instance, CanvassApi canvassApi) {
    instance.canvassApi = canvassApi;
  }

  @InjectedFieldSignature("com.yahoo.canvass.stream.domain.interactor.StreamInteractorImpl.providedThreadPool")
  public static void injectProvidedThreadPool(
      StreamInteractorImpl instance, Executor providedThreadPool) {
    instance.providedThreadPool = providedThreadPool;
  }

  @InjectedFieldSignature("com.yahoo.canvass.stream.domain.interactor.StreamInteractorImpl._clientAppConfig")
  public static void inject_clientAppConfig(
      StreamInteractorImpl instance, ClientAppConfig _clientAppConfig) {
    instance._clientAppConfig = _clientAppConfig;
  }
}
