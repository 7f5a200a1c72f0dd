/*
 * Supplies the followees-list ViewModel by pulling the profile API, the author store and the
 * current user from their providers. It passes them to UserProfileModule's matching provide
 * method. The constructor and create only store the providers, so nothing is resolved until get()
 * runs.
 */
package com.yahoo.canvass.userprofile.inject;

import androidx.lifecycle.ViewModel;
import com.yahoo.canvass.stream.data.entity.user.CanvassUser;
import com.yahoo.canvass.stream.store.AuthorStore;
import com.yahoo.canvass.userprofile.data.service.UserProfileApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UserProfileModule_ProvideFolloweesListViewModel$canvass_releaseFactory implements Factory<ViewModel> {
  /**
   * The module whose provide method get() calls.
   */
  private final UserProfileModule module;

  private final Provider<UserProfileApi> userProfileApiProvider;

  private final Provider<AuthorStore> authorStoreProvider;

  private final Provider<CanvassUser> canvassUserProvider;

  /**
   * Stores references only; no provider is called here.
   */
  public UserProfileModule_ProvideFolloweesListViewModel$canvass_releaseFactory(UserProfileModule module, Provider<UserProfileApi> userProfileApiProvider, Provider<AuthorStore> authorStoreProvider, Provider<CanvassUser> canvassUserProvider) {
    this.module = module;
    this.userProfileApiProvider = userProfileApiProvider;
    this.authorStoreProvider = authorStoreProvider;
    this.canvassUserProvider = canvassUserProvider;
  }

  @Override
  public ViewModel get() {
    // Arguments are evaluated left to right, so the providers are queried in the order API, author
    // store, user, once each per get() call.
    return provideFolloweesListViewModel$canvass_release(module, userProfileApiProvider.get(), authorStoreProvider.get(), canvassUserProvider.get());
  }

  /**
   * Static equivalent of the constructor.
   */
  public static UserProfileModule_ProvideFolloweesListViewModel$canvass_releaseFactory create(UserProfileModule module, Provider<UserProfileApi> userProfileApiProvider, Provider<AuthorStore> authorStoreProvider, Provider<CanvassUser> canvassUserProvider) {
    return new UserProfileModule_ProvideFolloweesListViewModel$canvass_releaseFactory(module, userProfileApiProvider, authorStoreProvider, canvassUserProvider);
  }

  public static ViewModel provideFolloweesListViewModel$canvass_release(UserProfileModule instance, UserProfileApi userProfileApi, AuthorStore authorStore, CanvassUser canvassUser) {
    // A null from the module method makes checkNotNullFromProvides throw a NullPointerException,
    // so this never returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideFolloweesListViewModel$canvass_release(userProfileApi, authorStore, canvassUser));
  }
}
