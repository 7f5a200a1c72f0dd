/*
 * Builds StreamPresenter objects in two stages. First, the executor from
 * providedThreadPoolProvider goes into the constructor. Then the other six dependencies are set as
 * fields through the static setters of StreamPresenter_MembersInjector. Five of those fields
 * receive a value fetched at build time, while the tags store field receives a Lazy wrapper around
 * its provider. The constructor only stores all seven providers; they are called inside get().
 */
package com.yahoo.canvass.stream.ui.presenter;

import android.content.Context;

import com.yahoo.canvass.stream.data.entity.app.config.ClientAppConfig;
import com.yahoo.canvass.stream.data.entity.user.CanvassUser;
import com.yahoo.canvass.stream.domain.interactor.StreamInteractor;
import com.yahoo.canvass.stream.external.api.UserAuthenticationListener;
import com.yahoo.canvass.widget.jalvirex.store.JalviRexStore;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class StreamPresenter_Factory implements Factory<StreamPresenter> {
  private final Provider<Executor> providedThreadPoolProvider;

  private final Provider<StreamInteractor> interactorProvider;

  private final Provider<CanvassUser> canvassUserProvider;

  private final Provider<ClientAppConfig> appConfigProvider;

  private final Provider<JalviRexStore> canvassTagsStoreProvider;

  private final Provider<Context> contextProvider;

  private final Provider<UserAuthenticationListener> userAuthenticationListenerProvider;

  public StreamPresenter_Factory(
      Provider<Executor> providedThreadPoolProvider,
      Provider<StreamInteractor> interactorProvider,
      Provider<CanvassUser> canvassUserProvider,
      Provider<ClientAppConfig> appConfigProvider,
      Provider<JalviRexStore> canvassTagsStoreProvider,
      Provider<Context> contextProvider,
      Provider<UserAuthenticationListener> userAuthenticationListenerProvider) {
    this.providedThreadPoolProvider = providedThreadPoolProvider;
    this.interactorProvider = interactorProvider;
    this.canvassUserProvider = canvassUserProvider;
    this.appConfigProvider = appConfigProvider;
    this.canvassTagsStoreProvider = canvassTagsStoreProvider;
    this.contextProvider = contextProvider;
    this.userAuthenticationListenerProvider = userAuthenticationListenerProvider;
  }

  @Override
  public StreamPresenter get() {
    // The executor is the only constructor argument, so it is the one dependency available while
    // the StreamPresenter constructor runs. The interactor, user, config, tags store, context and
    // listener are still unset at that point.
    StreamPresenter instance = newInstance(providedThreadPoolProvider.get());
    // The setters run in a fixed order with one provider call each. If any provider throws, the
    // exception leaves get() and the partly filled presenter is never returned.
    StreamPresenter_MembersInjector.injectInteractor(instance, interactorProvider.get());
    StreamPresenter_MembersInjector.injectCanvassUser(instance, canvassUserProvider.get());
    StreamPresenter_MembersInjector.injectAppConfig(instance, appConfigProvider.get());
    // The tags store is wrapped in a Lazy instead of being resolved now. JalviRexStore is
    // created only when the presenter first calls get() on it. DoubleCheck then keeps that one
    // instance for this presenter's Lazy.
    StreamPresenter_MembersInjector.injectCanvassTagsStore(instance, DoubleCheck.lazy(canvassTagsStoreProvider));
    StreamPresenter_MembersInjector.injectContext(instance, contextProvider.get());
    StreamPresenter_MembersInjector.injectUserAuthenticationListener(instance, userAuthenticationListenerProvider.get());
    return instance;
  }

  /**
   * Takes the providers in the same order as the constructor. Because all seven element types
   * differ, passing them in the wrong order fails to compile.
   */
  public static StreamPresenter_Factory create(
      Provider<Executor> providedThreadPoolProvider,
      Provider<StreamInteractor> interactorProvider,
      Provider<CanvassUser> canvassUserProvider,
      Provider<ClientAppConfig> appConfigProvider,
      Provider<JalviRexStore> canvassTagsStoreProvider,
      Provider<Context> contextProvider,
      Provider<UserAuthenticationListener> userAuthenticationListenerProvider) {
    return new StreamPresenter_Factory(
        providedThreadPoolProvider,
        interactorProvider,
        canvassUserProvider,
        appConfigProvider,
        canvassTagsStoreProvider,
        contextProvider,
        userAuthenticationListenerProvider);
  }

  /**
   * Builds a presenter with only its executor set. A caller using it directly must fill the
   * remaining six fields, for example through StreamPresenter_MembersInjector.
   */
  public static StreamPresenter newInstance(Executor providedThreadPool) {
    return new StreamPresenter(providedThreadPool);
  }
}
