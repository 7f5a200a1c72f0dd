/*
 * Declares the Dagger component that holds the SDK's shared objects. The four listed modules
 * supply the bindings. The accessor methods hand out instances to code that is not injected. Each
 * inject method fills the @Inject fields of one kind of screen, view, presenter or entry object.
 * Singleton-scoped bindings are created once per component instance, so every caller using the
 * same component sees the same presenter, cache and user. A class gets its fields only through its
 * own inject overload; StreamFragment, for example, calls inject(this) in onCreate before reading
 * any injected field.
 */
package com.yahoo.canvass.stream.ui;

import com.yahoo.canvass.api.Canvass;
import com.yahoo.canvass.api.CustomTheme;
import com.yahoo.canvass.stream.cache.CanvassCache;
import com.yahoo.canvass.stream.data.entity.app.config.ClientAppConfig;
import com.yahoo.canvass.stream.data.entity.user.CanvassUser;
import com.yahoo.canvass.stream.data.service.ServiceModule;
import com.yahoo.canvass.stream.domain.interactor.StreamInteractor;
import com.yahoo.canvass.stream.external.api.UserAuthenticationListener;
import com.yahoo.canvass.stream.store.AuthorStore;
import com.yahoo.canvass.stream.store.PostedMessageStore;
import com.yahoo.canvass.stream.ui.presenter.GifPresenter;
import com.yahoo.canvass.stream.ui.presenter.StreamPresenter;
import com.yahoo.canvass.stream.ui.view.fragment.StreamFragment;
import com.yahoo.canvass.userprofile.data.service.UserProfileApi;
import com.yahoo.canvass.userprofile.inject.UserProfileModule;
import com.yahoo.canvass.userprofile.ui.fragment.FollowUsersListFragment;
import com.yahoo.canvass.userprofile.ui.fragment.UserActivityStreamFragment;
import com.yahoo.canvass.userprofile.ui.fragment.UserProfileFragment;
import com.yahoo.canvass.utility.domain.interactor.UtilityInteractor;
import com.yahoo.canvass.utility.inject.UtilityModule;
import com.yahoo.canvass.widget.carousel.ui.presenter.CarouselPresenter;
import com.yahoo.canvass.widget.carousel.ui.view.views.Carousel;
import com.yahoo.canvass.widget.jalvirex.store.JalviRexStore;
import com.yahoo.canvass.widget.jalvirex.ui.view.views.JalviRexView;

import dagger.Component;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;

/**
 * The SDK's object graph: one per {@code Canvass.init}, built by {@link DaggerStreamComponent}.
 */
@Singleton
@Component(modules = {ServiceModule.class, StreamModule.class, UtilityModule.class, UserProfileModule.class})
public interface StreamComponent {
  // Accessors look objects up in the graph by type, and a singleton-scoped binding yields the same
  // instance on every call.
  CanvassUser canvassUser();

  OkHttpClient okHttpClient();

  StreamInteractor streamInteractor();

  ClientAppConfig clientAppConfig();

  JalviRexStore jalviRexStore();

  UserAuthenticationListener userAuthenticationListener();

  StreamPresenter streamPresenter();

  AuthorStore authorStore();

  CanvassCache canvassCache();

  CustomTheme customTheme();

  PostedMessageStore postedMessageTracker();

  UserProfileApi userProfileApi();

  UtilityInteractor utilityInteractor();

  CarouselPresenter carouselPresenter();

  // Each inject overload sets the @Inject fields of the given object. The overload is chosen by
  // the argument's static type, so a subclass passed here gets only the fields of the declared
  // class and its supertypes.
  void inject(Canvass canvass);

  void inject(StreamFragment streamFragment);

  void inject(StreamInteractor streamInteractor);

  void inject(StreamPresenter streamPresenter);

  void inject(GifPresenter gifPresenter);

  void inject(UserProfileFragment userProfileFragment);

  void inject(FollowUsersListFragment followUsersListFragment);

  void inject(UserActivityStreamFragment userActivityStreamFragment);

  void inject(Carousel carousel);

  void inject(JalviRexView jalviRexView);
}
