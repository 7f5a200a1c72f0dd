/*
 * Supplies the user profile ViewModel to the dependency graph. The constructor and create() only
 * store the module and four providers. Each get() call resolves all four, in the order API, author
 * store, user and utility interactor, and passes them to the module's method through the static
 * helper. That helper throws rather than return null, via Dagger's checkNotNullFromProvides, so
 * get() never hands out a null ViewModel.
 */
package com.yahoo.canvass.userprofile.inject;

import androidx.lifecycle.ViewModel;
import com.yahoo.canvass.stream.data.entity.user.CanvassUser;
import com.yahoo.canvass.stream.store.AuthorStore;
import com.yahoo.canvass.userprofile.data.service.UserProfileApi;
import com.yahoo.canvass.utility.domain.interactor.UtilityInteractor;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UserProfileModule_ProvideUserProfileViewModel$canvass_releaseFactory implements Factory<ViewModel> {
  private final UserProfileModule module;

  private final Provider<UserProfileApi> userProfileApiProvider;

  private final Provider<AuthorStore> authorStoreProvider;

  private final Provider<CanvassUser> canvassUserProvider;

  private final Provider<UtilityInteractor> utilityInteractorProvider;

  public UserProfileModule_ProvideUserProfileViewModel$canvass_releaseFactory(UserProfileModule module, Provider<UserProfileApi> userProfileApiProvider, Provider<AuthorStore> authorStoreProvider, Provider<CanvassUser> canvassUserProvider, Provider<UtilityInteractor> utilityInteractorProvider) {
    this.module = module;
    this.userProfileApiProvider = userProfileApiProvider;
    this.authorStoreProvider = authorStoreProvider;
    this.canvassUserProvider = canvassUserProvider;
    this.utilityInteractorProvider = utilityInteractorProvider;
  }

  @Override
  public ViewModel get() {
    // Every dependency is resolved again on each get(), so whether repeated calls share instances
    // depends on how each provider is scoped, not on this factory.
    return provideUserProfileViewModel$canvass_release(module, userProfileApiProvider.get(), authorStoreProvider.get(), canvassUserProvider.get(), utilityInteractorProvider.get());
  }

  public static UserProfileModule_ProvideUserProfileViewModel$canvass_releaseFactory create(UserProfileModule module, Provider<UserProfileApi> userProfileApiProvider, Provider<AuthorStore> authorStoreProvider, Provider<CanvassUser> canvassUserProvider, Provider<UtilityInteractor> utilityInteractorProvider) {
    return new UserProfileModule_ProvideUserProfileViewModel$canvass_releaseFactory(module, userProfileApiProvider, authorStoreProvider, canvassUserProvider, utilityInteractorProvider);
  }

  public static ViewModel provideUserProfileViewModel$canvass_release(UserProfileModule instance, UserProfileApi userProfileApi, AuthorStore authorStore, CanvassUser canvassUser, UtilityInteractor utilityInteractor) {
    // The static form lets a caller that already holds the dependencies build the ViewModel
    // without a factory instance.
    return Preconditions.checkNotNullFromProvides(instance.provideUserProfileViewModel$canvass_release(userProfileApi, authorStore, canvassUser, utilityInteractor));
  }
}
