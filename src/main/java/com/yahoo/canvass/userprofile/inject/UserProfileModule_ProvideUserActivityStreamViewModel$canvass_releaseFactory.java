/*
 * Supplies the user-activity stream ViewModel from the profile API, the author store, a
 * StreamInteractor and the current user. It has the same inputs as the following-activity factory
 * but calls a different UserProfileModule provide method. Each get() call fetches all four values
 * from their providers before delegating. Creating the factory fetches none of them.
 */
package com.yahoo.canvass.userprofile.inject;

import androidx.lifecycle.ViewModel;
import com.yahoo.canvass.stream.data.entity.user.CanvassUser;
import com.yahoo.canvass.stream.domain.interactor.StreamInteractor;
import com.yahoo.canvass.stream.store.AuthorStore;
import com.yahoo.canvass.userprofile.data.service.UserProfileApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UserProfileModule_ProvideUserActivityStreamViewModel$canvass_releaseFactory implements Factory<ViewModel> {
  /**
   * The module whose user-activity provide method get() calls.
   */
  private final UserProfileModule module;

  private final Provider<UserProfileApi> userProfileApiProvider;

  private final Provider<AuthorStore> authorStoreProvider;

  private final Provider<StreamInteractor> streamInteractorProvider;

  private final Provider<CanvassUser> canvassUserProvider;

  /**
   * Only stores references; no provider runs during construction.
   */
  public UserProfileModule_ProvideUserActivityStreamViewModel$canvass_releaseFactory(UserProfileModule module, Provider<UserProfileApi> userProfileApiProvider, Provider<AuthorStore> authorStoreProvider, Provider<StreamInteractor> streamInteractorProvider, Provider<CanvassUser> canvassUserProvider) {
    this.module = module;
    this.userProfileApiProvider = userProfileApiProvider;
    this.authorStoreProvider = authorStoreProvider;
    this.streamInteractorProvider = streamInteractorProvider;
    this.canvassUserProvider = canvassUserProvider;
  }

  @Override
  public ViewModel get() {
    // The providers are queried once each per get() call, in order: API, author store, stream
    // interactor, user.
    return provideUserActivityStreamViewModel$canvass_release(module, userProfileApiProvider.get(), authorStoreProvider.get(), streamInteractorProvider.get(), canvassUserProvider.get());
  }

  /**
   * Static shortcut for the constructor with the same five arguments.
   */
  public static UserProfileModule_ProvideUserActivityStreamViewModel$canvass_releaseFactory create(UserProfileModule module, Provider<UserProfileApi> userProfileApiProvider, Provider<AuthorStore> authorStoreProvider, Provider<StreamInteractor> streamInteractorProvider, Provider<CanvassUser> canvassUserProvider) {
    return new UserProfileModule_ProvideUserActivityStreamViewModel$canvass_releaseFactory(module, userProfileApiProvider, authorStoreProvider, streamInteractorProvider, canvassUserProvider);
  }

  public static ViewModel provideUserActivityStreamViewModel$canvass_release(UserProfileModule instance, UserProfileApi userProfileApi, AuthorStore authorStore, StreamInteractor streamInteractor, CanvassUser canvassUser) {
    // A null from the module makes checkNotNullFromProvides throw a NullPointerException rather
    // than return null.
    return Preconditions.checkNotNullFromProvides(instance.provideUserActivityStreamViewModel$canvass_release(userProfileApi, authorStore, streamInteractor, canvassUser));
  }
}
