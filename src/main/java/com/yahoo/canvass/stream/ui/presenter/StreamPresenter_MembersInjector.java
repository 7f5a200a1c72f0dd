/*
 * Sets six injectable fields of a StreamPresenter that has already been constructed. injectMembers
 * pulls a value from each stored provider and passes it to the matching static setter.
 * StreamPresenter_Factory calls the same setters after its constructor step, so both paths fill
 * the fields alike. The executor is not handled here because it is a constructor argument rather
 * than a field. The canvassTagsStore field holds a Lazy rather than a JalviRexStore, so code
 * reading it must call get() to obtain the store.
 */
package com.yahoo.canvass.stream.ui.presenter;

import android.content.Context;

import com.yahoo.canvass.stream.data.entity.app.config.ClientAppConfig;
import com.yahoo.canvass.stream.data.entity.user.CanvassUser;
import com.yahoo.canvass.stream.domain.interactor.StreamInteractor;
import com.yahoo.canvass.stream.external.api.UserAuthenticationListener;
import com.yahoo.canvass.widget.jalvirex.store.JalviRexStore;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class StreamPresenter_MembersInjector implements MembersInjector<StreamPresenter> {
  private final Provider<StreamInteractor> interactorProvider;

  private final Provider<CanvassUser> canvassUserProvider;

  private final Provider<ClientAppConfig> appConfigProvider;

  private final Provider<JalviRexStore> canvassTagsStoreProvider;

  private final Provider<Context> contextProvider;

  private final Provider<UserAuthenticationListener> userAuthenticationListenerProvider;

  public StreamPresenter_MembersInjector(
      Provider<StreamInteractor> interactorProvider,
      Provider<CanvassUser> canvassUserProvider,
      Provider<ClientAppConfig> appConfigProvider,
      Provider<JalviRexStore> canvassTagsStoreProvider,
      Provider<Context> contextProvider,
      Provider<UserAuthenticationListener> userAuthenticationListenerProvider) {
    this.interactorProvider = interactorProvider;
    this.canvassUserProvider = canvassUserProvider;
    this.appConfigProvider = appConfigProvider;
    this.canvassTagsStoreProvider = canvassTagsStoreProvider;
    this.contextProvider = contextProvider;
    this.userAuthenticationListenerProvider = userAuthenticationListenerProvider;
  }

  @Override
  public void injectMembers(StreamPresenter instance) {
    // Every call re-reads all providers, so injecting the same presenter again overwrites each
    // field with the providers' current results.
    injectInteractor(instance, interactorProvider.get());
    injectCanvassUser(instance, canvassUserProvider.get());
    injectAppConfig(instance, appConfigProvider.get());
    // Each call creates a new Lazy. Injecting again throws away any JalviRexStore already
    // resolved through the previous Lazy, and the next get() builds one through the provider
    // again.
    injectCanvassTagsStore(instance, DoubleCheck.lazy(canvassTagsStoreProvider));
    injectContext(instance, contextProvider.get());
    injectUserAuthenticationListener(instance, userAuthenticationListenerProvider.get());
  }

  /**
   * Returns the injector as the MembersInjector interface. The providers are only stored here and
   * are not called until injectMembers runs.
   */
  public static MembersInjector<StreamPresenter> create(
      Provider<StreamInteractor> interactorProvider,
      Provider<CanvassUser> canvassUserProvider,
      Provider<ClientAppConfig> appConfigProvider,
      Provider<JalviRexStore> canvassTagsStoreProvider,
      Provider<Context> contextProvider,
      Provider<UserAuthenticationListener> userAuthenticationListenerProvider) {
    return new StreamPresenter_MembersInjector(
        interactorProvider,
        canvassUserProvider,
        appConfigProvider,
        canvassTagsStoreProvider,
        contextProvider,
        userAuthenticationListenerProvider);
  }

  /**
   * Each setter below is a plain assignment to a field of StreamPresenter, annotated with the
   * field it writes. None of them checks for null.
   */
  @InjectedFieldSignature("com.yahoo.canvass.stream.ui.presenter.StreamPresenter.appConfig")
  public static void injectAppConfig(StreamPresenter instance, ClientAppConfig appConfig) {
    instance.appConfig = appConfig;
  }

  /**
   * Accepts any Lazy. A caller can pass one that already holds a store to share that store, or a
   * fresh DoubleCheck.lazy wrapper to put off building the store until its first get().
   */
  @InjectedFieldSignature("com.yahoo.canvass.stream.ui.presenter.StreamPresenter.canvassTagsStore")
  public static void injectCanvassTagsStore(
      StreamPresenter instance, Lazy<JalviRexStore> canvassTagsStore) {
    instance.canvassTagsStore = canvassTagsStore;
  }

  @InjectedFieldSignature("com.yahoo.canvass.stream.ui.presenter.StreamPresenter.canvassUser")
  public static void injectCanvassUser(StreamPresenter instance, CanvassUser canvassUser) {
    instance.canvassUser = canvassUser;
  }

  @InjectedFieldSignature("com.yahoo.canvass.stream.ui.presenter.StreamPresenter.context")
  public static void injectContext(StreamPresenter instance, Context context) {
    instance.context = context;
  }

  @InjectedFieldSignature("com.yahoo.canvass.stream.ui.presenter.StreamPresenter.interactor")
  public static void injectInteractor(StreamPresenter instance, StreamInteractor interactor) {
    instance.interactor = interactor;
  }

  @InjectedFieldSignature("com.yahoo.canvass.stream.ui.presenter.StreamPresenter.userAuthenticationListener")
  public static void injectUserAuthenticationListener(StreamPresenter instance,
      UserAuthenticationListener userAuthenticationListener) {
    instance.userAuthenticationListener = userAuthenticationListener;
  }
}
