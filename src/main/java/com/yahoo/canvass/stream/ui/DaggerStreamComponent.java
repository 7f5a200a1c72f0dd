/*
 * Builds and holds the object graph for the Canvass stream and user-profile screens using Dagger's
 * provider classes. The constructor runs initialize, which links one Provider per dependency. The
 * chain runs from the base URL, cookie, token and interceptor providers through the OkHttpClient
 * and Retrofit to CanvassApi and UserProfileApi, then on to the interactors, presenters and
 * ViewModels. Most providers are wrapped in DoubleCheck, so one component hands out a single
 * lazily built instance of each, shared between the accessor methods and the inject methods that
 * fill the fields of fragments and presenters. Components are created only through Builder, which
 * requires a ServiceModule and a StreamModule and creates the other two modules itself when they
 * are not supplied.
 */
package com.yahoo.canvass.stream.ui;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.evnolin.mobile.acookieprovider.ACookieProvider;
import com.yahoo.canvass.api.AuthenticationProvider;
import com.yahoo.canvass.api.Canvass;
import com.yahoo.canvass.api.CookieProvider;
import com.yahoo.canvass.api.CustomTheme;
import com.yahoo.canvass.common.network.ConnectionInterceptor;
import com.yahoo.canvass.common.network.GzipRequestInterceptor_Factory;
import com.yahoo.canvass.common.network.NetworkLoggingInterceptor_Factory;
import com.yahoo.canvass.common.network.UserAgentInterceptor;
import com.yahoo.canvass.stream.cache.CanvassCache;
import com.yahoo.canvass.stream.cache.CanvassCache_Factory;
import com.yahoo.canvass.stream.cache.ReplyCountCache;
import com.yahoo.canvass.stream.cache.ReplyCountCache_Factory;
import com.yahoo.canvass.stream.cache.TypedMessageCache;
import com.yahoo.canvass.stream.cache.TypedMessageCache_Factory;
import com.yahoo.canvass.stream.data.entity.app.config.ClientAppConfig;
import com.yahoo.canvass.stream.data.entity.app.config.ClientAppConfig_Factory;
import com.yahoo.canvass.stream.data.entity.user.CanvassUser;
import com.yahoo.canvass.stream.data.entity.user.CanvassUser_Factory;
import com.yahoo.canvass.stream.data.service.AuthenticationInterceptor;
import com.yahoo.canvass.stream.data.service.CanvassApi;
import com.yahoo.canvass.stream.data.service.CookieInterceptor;
import com.yahoo.canvass.stream.data.service.ServiceModule;
import com.yahoo.canvass.stream.data.service.ServiceModule_ProvideACookieProvider$canvass_releaseFactory;
import com.yahoo.canvass.stream.data.service.ServiceModule_ProvideAuthenticationInterceptor$canvass_releaseFactory;
import com.yahoo.canvass.stream.data.service.ServiceModule_ProvideBaseUrl$canvass_releaseFactory;
import com.yahoo.canvass.stream.data.service.ServiceModule_ProvideCanvassApi$canvass_releaseFactory;
import com.yahoo.canvass.stream.data.service.ServiceModule_ProvideConnectionInterceptor$canvass_releaseFactory;
import com.yahoo.canvass.stream.data.service.ServiceModule_ProvideContext$canvass_releaseFactory;
import com.yahoo.canvass.stream.data.service.ServiceModule_ProvideCookieInterceptor$canvass_releaseFactory;
import com.yahoo.canvass.stream.data.service.ServiceModule_ProvideCookieProvider$canvass_releaseFactory;
import com.yahoo.canvass.stream.data.service.ServiceModule_ProvideCustomTheme$canvass_releaseFactory;
import com.yahoo.canvass.stream.data.service.ServiceModule_ProvideOAuthSigningInterceptor$canvass_releaseFactory;
import com.yahoo.canvass.stream.data.service.ServiceModule_ProvideOkHttpClient$canvass_releaseFactory;
import com.yahoo.canvass.stream.data.service.ServiceModule_ProvideOkHttpOAuthConsumer$canvass_releaseFactory;
import com.yahoo.canvass.stream.data.service.ServiceModule_ProvideRetrofit$canvass_releaseFactory;
import com.yahoo.canvass.stream.data.service.ServiceModule_ProvideTelemetryLogInterceptor$canvass_releaseFactory;
import com.yahoo.canvass.stream.data.service.ServiceModule_ProvideThreadPool$canvass_releaseFactory;
import com.yahoo.canvass.stream.data.service.ServiceModule_ProvideTokenProvider$canvass_releaseFactory;
import com.yahoo.canvass.stream.data.service.ServiceModule_ProvideUserAgentInterceptor$canvass_releaseFactory;
import com.yahoo.canvass.stream.data.service.ServiceModule_UserAuthenticationListener$canvass_releaseFactory;
import com.yahoo.canvass.stream.domain.interactor.StreamInteractor;
import com.yahoo.canvass.stream.domain.interactor.StreamInteractorImpl;
import com.yahoo.canvass.stream.domain.interactor.StreamInteractorImpl_Factory;
import com.yahoo.canvass.stream.external.api.UserAuthenticationListener;
import com.yahoo.canvass.stream.store.AuthorStore;
import com.yahoo.canvass.stream.store.AuthorStore_Factory;
import com.yahoo.canvass.stream.store.CanvassSharedStore;
import com.yahoo.canvass.stream.store.PostedMessageStore;
import com.yahoo.canvass.stream.store.PostedMessageStore_Factory;
import com.yahoo.canvass.stream.ui.presenter.GifPresenter;
import com.yahoo.canvass.stream.ui.presenter.GifPresenter_MembersInjector;
import com.yahoo.canvass.stream.ui.presenter.StreamPresenter;
import com.yahoo.canvass.stream.ui.presenter.StreamPresenter_Factory;
import com.yahoo.canvass.stream.ui.presenter.StreamPresenter_MembersInjector;
import com.yahoo.canvass.stream.ui.view.fragment.StreamFragment;
import com.yahoo.canvass.stream.ui.view.fragment.StreamFragment_MembersInjector;
import com.yahoo.canvass.userprofile.data.service.UserProfileApi;
import com.yahoo.canvass.userprofile.inject.UserProfileModule;
import com.yahoo.canvass.userprofile.inject.UserProfileModule_ProvideFolloweesListViewModel$canvass_releaseFactory;
import com.yahoo.canvass.userprofile.inject.UserProfileModule_ProvideFollowersListViewModel$canvass_releaseFactory;
import com.yahoo.canvass.userprofile.inject.UserProfileModule_ProvideFollowingActivityStreamViewModel$canvass_releaseFactory;
import com.yahoo.canvass.userprofile.inject.UserProfileModule_ProvideUserActivityStreamViewModel$canvass_releaseFactory;
import com.yahoo.canvass.userprofile.inject.UserProfileModule_ProvideUserProfileApi$canvass_releaseFactory;
import com.yahoo.canvass.userprofile.inject.UserProfileModule_ProvideUserProfileViewModel$canvass_releaseFactory;
import com.yahoo.canvass.userprofile.inject.UserProfileModule_ProvideViewModelFactory$canvass_releaseFactory;
import com.yahoo.canvass.userprofile.ui.fragment.BaseUserProfileFragment_MembersInjector;
import com.yahoo.canvass.userprofile.ui.fragment.FollowUsersListFragment;
import com.yahoo.canvass.userprofile.ui.fragment.FollowUsersListFragment_MembersInjector;
import com.yahoo.canvass.userprofile.ui.fragment.UserActivityStreamFragment;
import com.yahoo.canvass.userprofile.ui.fragment.UserActivityStreamFragment_MembersInjector;
import com.yahoo.canvass.userprofile.ui.fragment.UserProfileFragment;
import com.yahoo.canvass.userprofile.ui.fragment.UserProfileFragment_MembersInjector;
import com.yahoo.canvass.userprofile.ui.viewmodel.FolloweesListViewModel;
import com.yahoo.canvass.userprofile.ui.viewmodel.FollowersListViewModel;
import com.yahoo.canvass.userprofile.ui.viewmodel.FollowingActivityStreamViewModel;
import com.yahoo.canvass.userprofile.ui.viewmodel.UserActivityStreamViewModel;
import com.yahoo.canvass.userprofile.ui.viewmodel.UserProfileViewModel;
import com.yahoo.canvass.utility.domain.interactor.UtilityInteractor;
import com.yahoo.canvass.utility.domain.interactor.UtilityInteractorImpl;
import com.yahoo.canvass.utility.domain.interactor.UtilityInteractorImpl_Factory;
import com.yahoo.canvass.utility.inject.UtilityModule;
import com.yahoo.canvass.utility.inject.UtilityModule_ProvideUtilityInteractor$canvass_releaseFactory;
import com.yahoo.canvass.widget.carousel.ui.presenter.CarouselPresenter;
import com.yahoo.canvass.widget.carousel.ui.presenter.CarouselPresenter_Factory;
import com.yahoo.canvass.widget.carousel.ui.view.views.Carousel;
import com.yahoo.canvass.widget.jalvirex.store.JalviRexStore;
import com.yahoo.canvass.widget.jalvirex.store.JalviRexStore_Factory;
import com.yahoo.canvass.widget.jalvirex.ui.view.views.JalviRexView;
import com.yahoo.mobile.client.share.yokhttp.TelemetryLogInterceptor;

import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Map;
import java.util.concurrent.Executor;

import javax.inject.Provider;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import se.akerfeldt.okhttp.signpost.OkHttpOAuthConsumer;
import se.akerfeldt.okhttp.signpost.SigningInterceptor;

/**
 * Every field below is assigned once in initialize and never reassigned, so the wiring is fixed
 * for the component's whole life.
 */
public final class DaggerStreamComponent implements StreamComponent {
  /**
   * Declared first but assigned late in initialize; field declaration order has no effect, only
   * the order of assignment in initialize matters.
   */
  private Provider<ConnectionInterceptor> provideConnectionInterceptor$canvass_releaseProvider;

  private Provider<HttpUrl> provideBaseUrl$canvass_releaseProvider;

  private Provider<TelemetryLogInterceptor> provideTelemetryLogInterceptor$canvass_releaseProvider;

  private Provider<CookieProvider> provideCookieProvider$canvass_releaseProvider;

  private Provider<Context> provideContext$canvass_releaseProvider;

  /**
   * One shared ACookieProvider feeds both the cookie interceptor and the authentication
   * interceptor, so both read the same instance.
   */
  private Provider<ACookieProvider> provideACookieProvider$canvass_releaseProvider;

  private Provider<CookieInterceptor> provideCookieInterceptor$canvass_releaseProvider;

  private Provider<AuthenticationProvider> provideTokenProvider$canvass_releaseProvider;

  private Provider<AuthenticationInterceptor> provideAuthenticationInterceptor$canvass_releaseProvider;

  private Provider<UserAgentInterceptor> provideUserAgentInterceptor$canvass_releaseProvider;

  private Provider<OkHttpOAuthConsumer> provideOkHttpOAuthConsumer$canvass_releaseProvider;

  private Provider<SigningInterceptor> provideOAuthSigningInterceptor$canvass_releaseProvider;

  private Provider<OkHttpClient> provideOkHttpClient$canvass_releaseProvider;

  private Provider<Retrofit> provideRetrofit$canvass_releaseProvider;

  private Provider<CanvassApi> provideCanvassApi$canvass_releaseProvider;

  /**
   * Memoized, so the same ClientAppConfig instance reaches the stream interactor, the presenter,
   * the fragment and the clientAppConfig accessor.
   */
  private Provider<ClientAppConfig> clientAppConfigProvider;

  private Provider<Executor> provideThreadPool$canvass_releaseProvider;

  /**
   * Not wrapped in DoubleCheck, and only passed into the memoized StreamModule provider, so its
   * use follows that provider rather than being cached here.
   */
  private Provider<StreamInteractorImpl> streamInteractorImplProvider;

  private Provider<StreamInteractor> provideStreamInteractor$canvass_releaseProvider;

  private Provider<CanvassUser> canvassUserProvider;

  private Provider<JalviRexStore> jalviRexStoreProvider;

  private Provider<UserAuthenticationListener> userAuthenticationListener$canvass_releaseProvider;

  private Provider<StreamPresenter> streamPresenterProvider;

  private Provider<CanvassCache> canvassCacheProvider;

  private Provider<AuthorStore> authorStoreProvider;

  private Provider<CustomTheme> provideCustomTheme$canvass_releaseProvider;

  /**
   * Reached only by injectStreamFragment; no accessor method exposes it.
   */
  private Provider<CanvassSharedStore> provideCanvassSharedStore$canvass_releaseProvider;

  private Provider<PostedMessageStore> postedMessageStoreProvider;

  private Provider<ReplyCountCache> replyCountCacheProvider;

  private Provider<TypedMessageCache> typedMessageCacheProvider;

  private Provider<UserProfileApi> provideUserProfileApi$canvass_releaseProvider;

  private Provider<UtilityInteractorImpl> utilityInteractorImplProvider;

  private Provider<UtilityInteractor> provideUtilityInteractor$canvass_releaseProvider;

  /**
   * The five ViewModel providers are typed as plain ViewModel so they can sit together as values
   * in the class-keyed map below.
   */
  private Provider<ViewModel> provideUserProfileViewModel$canvass_releaseProvider;

  private Provider<ViewModel> provideFollowersListViewModel$canvass_releaseProvider;

  private Provider<ViewModel> provideFolloweesListViewModel$canvass_releaseProvider;

  private Provider<ViewModel> provideUserActivityStreamViewModel$canvass_releaseProvider;

  private Provider<ViewModel> provideFollowingActivityStreamViewModel$canvass_releaseProvider;

  /**
   * Keys are ViewModel classes and values are providers, so a lookup yields a provider to call
   * rather than a ready ViewModel.
   */
  private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

  /**
   * Memoized, so the three user-profile fragments all receive this one factory instance from the
   * same component.
   */
  private Provider<ViewModelProvider.Factory> provideViewModelFactory$canvass_releaseProvider;

  private Provider<CarouselPresenter> carouselPresenterProvider;

  /**
   * Private, so components come only from Builder.build; every provider field is set before the
   * constructor returns, so no accessor can see a null provider.
   */
  private DaggerStreamComponent(ServiceModule serviceModuleParam,
      StreamModule streamModuleParam,
      UtilityModule utilityModuleParam,
      UserProfileModule userProfileModuleParam) {

    initialize(serviceModuleParam, streamModuleParam, utilityModuleParam, userProfileModuleParam);

  }

  /**
   * Each call returns a fresh Builder with no modules set.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assignment order here is a rule: each factory receives the current value of the provider
   * fields it depends on, so a field used before it is assigned would be passed as null. For
   * example, the ACookieProvider line must stay after the Context line, and Retrofit must stay
   * after both the base URL and the OkHttpClient lines.
   */
  private void initialize(final ServiceModule serviceModuleParam,
      final StreamModule streamModuleParam, final UtilityModule utilityModuleParam,
      final UserProfileModule userProfileModuleParam) {

    // DoubleCheck.provider memoizes: the module method runs on the first get() only, under a lock,
    // and later calls return the same object, even from other threads.
    this.provideBaseUrl$canvass_releaseProvider = DoubleCheck.provider(ServiceModule_ProvideBaseUrl$canvass_releaseFactory.create(serviceModuleParam));

    this.provideTelemetryLogInterceptor$canvass_releaseProvider = DoubleCheck.provider(ServiceModule_ProvideTelemetryLogInterceptor$canvass_releaseFactory.create(serviceModuleParam));

    this.provideCookieProvider$canvass_releaseProvider = DoubleCheck.provider(ServiceModule_ProvideCookieProvider$canvass_releaseFactory.create(serviceModuleParam));

    this.provideContext$canvass_releaseProvider = DoubleCheck.provider(ServiceModule_ProvideContext$canvass_releaseFactory.create(serviceModuleParam));

    // Takes the Context provider assigned just above, which the StreamPresenter also uses, so both
    // share one Context instance.
    this.provideACookieProvider$canvass_releaseProvider = DoubleCheck.provider(ServiceModule_ProvideACookieProvider$canvass_releaseFactory.create(serviceModuleParam, provideContext$canvass_releaseProvider));

    // Combines the host-supplied CookieProvider with the ACookieProvider; both must already be
    // assigned.
    this.provideCookieInterceptor$canvass_releaseProvider = DoubleCheck.provider(ServiceModule_ProvideCookieInterceptor$canvass_releaseFactory.create(serviceModuleParam, provideCookieProvider$canvass_releaseProvider, provideACookieProvider$canvass_releaseProvider));

    this.provideTokenProvider$canvass_releaseProvider = DoubleCheck.provider(ServiceModule_ProvideTokenProvider$canvass_releaseFactory.create(serviceModuleParam));

    // Uses the token provider together with the same ACookieProvider instance the cookie
    // interceptor received.
    this.provideAuthenticationInterceptor$canvass_releaseProvider = DoubleCheck.provider(ServiceModule_ProvideAuthenticationInterceptor$canvass_releaseFactory.create(serviceModuleParam, provideTokenProvider$canvass_releaseProvider, provideACookieProvider$canvass_releaseProvider));

    this.provideUserAgentInterceptor$canvass_releaseProvider = DoubleCheck.provider(ServiceModule_ProvideUserAgentInterceptor$canvass_releaseFactory.create(serviceModuleParam));

    this.provideOkHttpOAuthConsumer$canvass_releaseProvider = DoubleCheck.provider(ServiceModule_ProvideOkHttpOAuthConsumer$canvass_releaseFactory.create(serviceModuleParam));

    // Takes the OAuth consumer assigned just before it, so that consumer is the one the signing
    // interceptor holds.
    this.provideOAuthSigningInterceptor$canvass_releaseProvider = DoubleCheck.provider(ServiceModule_ProvideOAuthSigningInterceptor$canvass_releaseFactory.create(serviceModuleParam, provideOkHttpOAuthConsumer$canvass_releaseProvider));

    this.provideConnectionInterceptor$canvass_releaseProvider = DoubleCheck.provider(ServiceModule_ProvideConnectionInterceptor$canvass_releaseFactory.create(serviceModuleParam));

    // Nine inputs reach the client module: seven shared interceptor providers plus the logging and
    // gzip factories, which are not wrapped in DoubleCheck. Those two are reached only through
    // this memoized provider, so they matter only when the client is first built. Any change to
    // the interceptor set means changing both this argument list and the module method.
    this.provideOkHttpClient$canvass_releaseProvider = DoubleCheck.provider(ServiceModule_ProvideOkHttpClient$canvass_releaseFactory.create(serviceModuleParam, NetworkLoggingInterceptor_Factory.create(), provideTelemetryLogInterceptor$canvass_releaseProvider, provideCookieInterceptor$canvass_releaseProvider, provideAuthenticationInterceptor$canvass_releaseProvider, provideUserAgentInterceptor$canvass_releaseProvider, GzipRequestInterceptor_Factory.create(), provideOAuthSigningInterceptor$canvass_releaseProvider, provideConnectionInterceptor$canvass_releaseProvider));

    // Retrofit combines the base URL with the single OkHttpClient, and both CanvassApi and
    // UserProfileApi are built from it, so both APIs use the same client and base URL.
    this.provideRetrofit$canvass_releaseProvider = DoubleCheck.provider(ServiceModule_ProvideRetrofit$canvass_releaseFactory.create(serviceModuleParam, provideBaseUrl$canvass_releaseProvider, provideOkHttpClient$canvass_releaseProvider));

    this.provideCanvassApi$canvass_releaseProvider = DoubleCheck.provider(ServiceModule_ProvideCanvassApi$canvass_releaseFactory.create(serviceModuleParam, provideRetrofit$canvass_releaseProvider));

    // Built from the class's own factory with no module input, and memoized.
    this.clientAppConfigProvider = DoubleCheck.provider(ClientAppConfig_Factory.create());

    // One Executor is shared by the stream interactor, StreamPresenter and CarouselPresenter, so
    // their background work goes to the same pool.
    this.provideThreadPool$canvass_releaseProvider = DoubleCheck.provider(ServiceModule_ProvideThreadPool$canvass_releaseFactory.create(serviceModuleParam));

    // Needs CanvassApi, ClientAppConfig and the Executor, which were all assigned above.
    this.streamInteractorImplProvider = StreamInteractorImpl_Factory.create(provideCanvassApi$canvass_releaseProvider, clientAppConfigProvider, provideThreadPool$canvass_releaseProvider);

    // StreamModule decides which StreamInteractor to hand out from the implementation provider;
    // the DoubleCheck wrapper makes that choice and its object one per component.
    this.provideStreamInteractor$canvass_releaseProvider = DoubleCheck.provider(StreamModule_ProvideStreamInteractor$canvass_releaseFactory.create(streamModuleParam, streamInteractorImplProvider));

    this.canvassUserProvider = DoubleCheck.provider(CanvassUser_Factory.create());

    this.jalviRexStoreProvider = DoubleCheck.provider(JalviRexStore_Factory.create());

    // The listener comes from ServiceModule and is passed on to the presenter, the stream fragment
    // and all three user-profile fragments.
    this.userAuthenticationListener$canvass_releaseProvider = DoubleCheck.provider(ServiceModule_UserAuthenticationListener$canvass_releaseFactory.create(serviceModuleParam));

    // Memoized, so the presenter built here is the same one that injectStreamFragment puts into
    // every StreamFragment this component injects.
    this.streamPresenterProvider = DoubleCheck.provider(StreamPresenter_Factory.create(provideThreadPool$canvass_releaseProvider, provideStreamInteractor$canvass_releaseProvider, canvassUserProvider, clientAppConfigProvider, jalviRexStoreProvider, provideContext$canvass_releaseProvider, userAuthenticationListener$canvass_releaseProvider));

    this.canvassCacheProvider = DoubleCheck.provider(CanvassCache_Factory.create());

    this.authorStoreProvider = DoubleCheck.provider(AuthorStore_Factory.create());

    this.provideCustomTheme$canvass_releaseProvider = DoubleCheck.provider(ServiceModule_ProvideCustomTheme$canvass_releaseFactory.create(serviceModuleParam));

    // Supplied by StreamModule rather than a class factory, so the host decides which shared store
    // the fragments receive.
    this.provideCanvassSharedStore$canvass_releaseProvider = DoubleCheck.provider(StreamModule_ProvideCanvassSharedStore$canvass_releaseFactory.create(streamModuleParam));

    this.postedMessageStoreProvider = DoubleCheck.provider(PostedMessageStore_Factory.create());

    this.replyCountCacheProvider = DoubleCheck.provider(ReplyCountCache_Factory.create());

    this.typedMessageCacheProvider = DoubleCheck.provider(TypedMessageCache_Factory.create());

    // Reuses the Retrofit provider, so profile calls go through the same OkHttpClient and
    // interceptors as the stream API.
    this.provideUserProfileApi$canvass_releaseProvider = DoubleCheck.provider(UserProfileModule_ProvideUserProfileApi$canvass_releaseFactory.create(userProfileModuleParam, provideRetrofit$canvass_releaseProvider));

    // Not memoized on its own; only the module-chosen UtilityInteractor on the next line is
    // cached.
    this.utilityInteractorImplProvider = UtilityInteractorImpl_Factory.create(provideCanvassApi$canvass_releaseProvider, canvassUserProvider);

    this.provideUtilityInteractor$canvass_releaseProvider = DoubleCheck.provider(UtilityModule_ProvideUtilityInteractor$canvass_releaseFactory.create(utilityModuleParam, utilityInteractorImplProvider));

    // None of the five ViewModel providers is wrapped in DoubleCheck, so each get() runs the
    // module method again instead of returning an earlier result.
    this.provideUserProfileViewModel$canvass_releaseProvider = UserProfileModule_ProvideUserProfileViewModel$canvass_releaseFactory.create(userProfileModuleParam, provideUserProfileApi$canvass_releaseProvider, authorStoreProvider, canvassUserProvider, provideUtilityInteractor$canvass_releaseProvider);

    this.provideFollowersListViewModel$canvass_releaseProvider = UserProfileModule_ProvideFollowersListViewModel$canvass_releaseFactory.create(userProfileModuleParam, provideUserProfileApi$canvass_releaseProvider, authorStoreProvider, canvassUserProvider);

    this.provideFolloweesListViewModel$canvass_releaseProvider = UserProfileModule_ProvideFolloweesListViewModel$canvass_releaseFactory.create(userProfileModuleParam, provideUserProfileApi$canvass_releaseProvider, authorStoreProvider, canvassUserProvider);

    // The two activity-stream ViewModels also take the shared StreamInteractor, which links the
    // profile screens to the same interactor as the main stream.
    this.provideUserActivityStreamViewModel$canvass_releaseProvider = UserProfileModule_ProvideUserActivityStreamViewModel$canvass_releaseFactory.create(userProfileModuleParam, provideUserProfileApi$canvass_releaseProvider, authorStoreProvider, provideStreamInteractor$canvass_releaseProvider, canvassUserProvider);

    this.provideFollowingActivityStreamViewModel$canvass_releaseProvider = UserProfileModule_ProvideFollowingActivityStreamViewModel$canvass_releaseFactory.create(userProfileModuleParam, provideUserProfileApi$canvass_releaseProvider, authorStoreProvider, provideStreamInteractor$canvass_releaseProvider, canvassUserProvider);

    // The map has five entries, and builder(5) is given the same count. A new ViewModel needs its
    // own provider field, a put here, and the count raised to match. A class with no entry here
    // has no provider in the map.
    this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(5).put(UserProfileViewModel.class, provideUserProfileViewModel$canvass_releaseProvider).put(FollowersListViewModel.class, provideFollowersListViewModel$canvass_releaseProvider).put(FolloweesListViewModel.class, provideFolloweesListViewModel$canvass_releaseProvider).put(UserActivityStreamViewModel.class, provideUserActivityStreamViewModel$canvass_releaseProvider).put(FollowingActivityStreamViewModel.class, provideFollowingActivityStreamViewModel$canvass_releaseProvider).build();

    // The factory receives the map provider rather than the ViewModels themselves, so ViewModels
    // are created only when a class is looked up in it.
    this.provideViewModelFactory$canvass_releaseProvider = DoubleCheck.provider(UserProfileModule_ProvideViewModelFactory$canvass_releaseFactory.create(userProfileModuleParam, mapOfClassOfAndProviderOfViewModelProvider));

    // Shares the Executor and StreamInteractor with StreamPresenter.
    this.carouselPresenterProvider = DoubleCheck.provider(CarouselPresenter_Factory.create(provideThreadPool$canvass_releaseProvider, provideStreamInteractor$canvass_releaseProvider));

  }

  /**
   * Each accessor returns the memoized instance: the first call builds it, and every later call on
   * this component returns the same object.
   */
  @Override
  public CanvassUser canvassUser() {
    return canvassUserProvider.get();
  }

  /**
   * Exposes the same client Retrofit uses, so outside callers get the cookie, authentication,
   * signing and other interceptors as well.
   */
  @Override
  public OkHttpClient okHttpClient() {
    return provideOkHttpClient$canvass_releaseProvider.get();
  }

  @Override
  public StreamInteractor streamInteractor() {
    return provideStreamInteractor$canvass_releaseProvider.get();
  }

  @Override
  public ClientAppConfig clientAppConfig() {
    return clientAppConfigProvider.get();
  }

  @Override
  public JalviRexStore jalviRexStore() {
    return jalviRexStoreProvider.get();
  }

  @Override
  public UserAuthenticationListener userAuthenticationListener() {
    return userAuthenticationListener$canvass_releaseProvider.get();
  }

  @Override
  public StreamPresenter streamPresenter() {
    return streamPresenterProvider.get();
  }

  @Override
  public AuthorStore authorStore() {
    return authorStoreProvider.get();
  }

  @Override
  public CanvassCache canvassCache() {
    return canvassCacheProvider.get();
  }

  @Override
  public CustomTheme customTheme() {
    return provideCustomTheme$canvass_releaseProvider.get();
  }

  /**
   * The accessor name differs from its type: it returns the shared PostedMessageStore.
   */
  @Override
  public PostedMessageStore postedMessageTracker() {
    return postedMessageStoreProvider.get();
  }

  @Override
  public UserProfileApi userProfileApi() {
    return provideUserProfileApi$canvass_releaseProvider.get();
  }

  @Override
  public UtilityInteractor utilityInteractor() {
    return provideUtilityInteractor$canvass_releaseProvider.get();
  }

  @Override
  public CarouselPresenter carouselPresenter() {
    return carouselPresenterProvider.get();
  }

  @Override
  public void inject(Canvass canvass) {
  }

  /**
   * Delegates to injectStreamFragment and drops the returned instance.
   */
  @Override
  public void inject(StreamFragment streamFragment) {
    injectStreamFragment(streamFragment);
  }

  @Override
  public void inject(StreamInteractor streamInteractor) {
  }

  /**
   * Fills the member fields of an existing StreamPresenter with this component's shared instances,
   * apart from the store noted below, which arrives as a Lazy.
   */
  @Override
  public void inject(StreamPresenter streamPresenter) {
    injectStreamPresenter(streamPresenter);
  }

  @Override
  public void inject(GifPresenter gifPresenter) {
    injectGifPresenter(gifPresenter);
  }

  @Override
  public void inject(UserProfileFragment userProfileFragment) {
    injectUserProfileFragment(userProfileFragment);
  }

  @Override
  public void inject(FollowUsersListFragment followUsersListFragment) {
    injectFollowUsersListFragment(followUsersListFragment);
  }

  @Override
  public void inject(UserActivityStreamFragment userActivityStreamFragment) {
    injectUserActivityStreamFragment(userActivityStreamFragment);
  }

  @Override
  public void inject(Carousel carousel) {
  }

  @Override
  public void inject(JalviRexView jalviRexView) {
  }

  /**
   * Sets twelve fields, each from a memoized provider, so every StreamFragment injected by one
   * component shares the same presenter, caches, stores and theme. Returns the instance only so it
   * can be used inline; the inject method ignores it.
   */
  private StreamFragment injectStreamFragment(StreamFragment instance) {
    StreamFragment_MembersInjector.injectCanvassUser(instance, this.canvassUserProvider.get());
    StreamFragment_MembersInjector.injectClientAppConfig(instance, this.clientAppConfigProvider.get());
    StreamFragment_MembersInjector.injectStreamPresenter(instance, this.streamPresenterProvider.get());
    StreamFragment_MembersInjector.injectCanvassCache(instance, this.canvassCacheProvider.get());
    StreamFragment_MembersInjector.injectAuthorStore(instance, this.authorStoreProvider.get());
    StreamFragment_MembersInjector.injectJalviRexStore(instance, this.jalviRexStoreProvider.get());
    StreamFragment_MembersInjector.injectCustomTheme(instance, this.provideCustomTheme$canvass_releaseProvider.get());
    StreamFragment_MembersInjector.injectSharedStore(instance, this.provideCanvassSharedStore$canvass_releaseProvider.get());
    StreamFragment_MembersInjector.injectPostedMessageStore(instance, this.postedMessageStoreProvider.get());
    StreamFragment_MembersInjector.injectReplyCountCache(instance, this.replyCountCacheProvider.get());
    StreamFragment_MembersInjector.injectTypedMessageCache(instance, this.typedMessageCacheProvider.get());
    StreamFragment_MembersInjector.injectUserAuthenticationListener(instance, this.userAuthenticationListener$canvass_releaseProvider.get());
    return instance;
  }

  private StreamPresenter injectStreamPresenter(StreamPresenter instance) {
    // The interactor comes from the module-chosen StreamInteractor provider, not from
    // StreamInteractorImpl directly.
    StreamPresenter_MembersInjector.injectInteractor(instance, this.provideStreamInteractor$canvass_releaseProvider.get());
    StreamPresenter_MembersInjector.injectCanvassUser(instance, this.canvassUserProvider.get());
    StreamPresenter_MembersInjector.injectAppConfig(instance, this.clientAppConfigProvider.get());
    // Passed as a Lazy, so the JalviRexStore is not created until the presenter first calls
    // get(). Even then it is the component's shared instance.
    StreamPresenter_MembersInjector.injectCanvassTagsStore(instance, DoubleCheck.lazy(this.jalviRexStoreProvider));
    StreamPresenter_MembersInjector.injectContext(instance, this.provideContext$canvass_releaseProvider.get());
    StreamPresenter_MembersInjector.injectUserAuthenticationListener(instance, this.userAuthenticationListener$canvass_releaseProvider.get());
    return instance;
  }

  /**
   * GifPresenter receives only the shared StreamInteractor.
   */
  private GifPresenter injectGifPresenter(GifPresenter instance) {
    GifPresenter_MembersInjector.injectInteractor(instance, this.provideStreamInteractor$canvass_releaseProvider.get());
    return instance;
  }

  /**
   * The base-class listener is set first, then the subclass's ViewModelProvider.Factory, which is
   * the same instance given to the other two profile fragments.
   */
  private UserProfileFragment injectUserProfileFragment(UserProfileFragment instance) {
    BaseUserProfileFragment_MembersInjector.injectUserAuthenticationListener(instance, this.userAuthenticationListener$canvass_releaseProvider.get());
    UserProfileFragment_MembersInjector.injectViewModelFactory(instance, this.provideViewModelFactory$canvass_releaseProvider.get());
    return instance;
  }

  /**
   * Same two steps as for UserProfileFragment; the list ViewModels come from the shared factory.
   */
  private FollowUsersListFragment injectFollowUsersListFragment(FollowUsersListFragment instance) {
    BaseUserProfileFragment_MembersInjector.injectUserAuthenticationListener(instance, this.userAuthenticationListener$canvass_releaseProvider.get());
    FollowUsersListFragment_MembersInjector.injectViewModelFactory(instance, this.provideViewModelFactory$canvass_releaseProvider.get());
    return instance;
  }

  /**
   * Same two steps again, so all three profile fragments share one listener and one factory from
   * this component.
   */
  private UserActivityStreamFragment injectUserActivityStreamFragment(
      UserActivityStreamFragment instance) {
    BaseUserProfileFragment_MembersInjector.injectUserAuthenticationListener(instance, this.userAuthenticationListener$canvass_releaseProvider.get());
    UserActivityStreamFragment_MembersInjector.injectViewModelFactory(instance, this.provideViewModelFactory$canvass_releaseProvider.get());
    return instance;
  }

  /**
   * Collects the four modules; each setter returns this so calls can be chained, and a second call
   * to the same setter replaces the earlier module.
   */
  public static final class Builder {
    private ServiceModule serviceModule;

    private StreamModule streamModule;

    private UtilityModule utilityModule;

    private UserProfileModule userProfileModule;

    private Builder() {
    }

    /**
     * Missing ServiceModule or StreamModule makes checkBuilderRequirement throw
     * IllegalStateException, naming the class, before any wiring happens.
     */
    public StreamComponent build() {
      Preconditions.checkBuilderRequirement(serviceModule, ServiceModule.class);
      Preconditions.checkBuilderRequirement(streamModule, StreamModule.class);
      // A missing UtilityModule or UserProfileModule is created here and stored in the builder, so
      // calling build again reuses those same module objects.
      if (utilityModule == null) {
        this.utilityModule = new UtilityModule();
      }
      if (userProfileModule == null) {
        this.userProfileModule = new UserProfileModule();
      }
      // Each build call makes a new component with its own memoized instances, even when the
      // modules are the same objects.
      return new DaggerStreamComponent(serviceModule, streamModule, utilityModule, userProfileModule);
    }

    /**
     * checkNotNull throws NullPointerException on null, so a null module is rejected when it is
     * set rather than when build runs.
     */
    public Builder serviceModule(ServiceModule serviceModule) {
      this.serviceModule = Preconditions.checkNotNull(serviceModule);
      return this;
    }

    public Builder streamModule(StreamModule streamModule) {
      this.streamModule = Preconditions.checkNotNull(streamModule);
      return this;
    }

    /**
     * Optional; without it, build creates a default UtilityModule.
     */
    public Builder utilityModule(UtilityModule utilityModule) {
      this.utilityModule = Preconditions.checkNotNull(utilityModule);
      return this;
    }

    /**
     * Optional; without it, build creates a default UserProfileModule.
     */
    public Builder userProfileModule(UserProfileModule userProfileModule) {
      this.userProfileModule = Preconditions.checkNotNull(userProfileModule);
      return this;
    }
  }
}
