/*
 * Builds UserProfileViewModel objects from four Providers: profile API, author store, CanvassUser
 * and UtilityInteractor. The Providers are only stored at construction. get reads one value from
 * each and forwards them through newInstance to the constructor, so each get gives a new view
 * model.
 */
package com.yahoo.canvass.userprofile.ui.viewmodel;

import com.yahoo.canvass.stream.data.entity.user.CanvassUser;
import com.yahoo.canvass.stream.store.AuthorStore;
import com.yahoo.canvass.userprofile.data.service.UserProfileApi;
import com.yahoo.canvass.utility.domain.interactor.UtilityInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserProfileViewModel_Factory implements Factory<UserProfileViewModel> {

    public final Provider<UserProfileApi> userProfileApiProvider;

    public final Provider<AuthorStore> authorStoreProvider;

    public final Provider<CanvassUser> canvassUserProvider;

    /**
     * The UtilityInteractor comes last here, after the user. That differs from the activity stream
     * factories, where the user is the final argument.
     */
    public final Provider<UtilityInteractor> utilityInteractorProvider;

    public UserProfileViewModel_Factory(Provider<UserProfileApi> userProfileApiProvider,
        Provider<AuthorStore> authorStoreProvider, Provider<CanvassUser> canvassUserProvider,
        Provider<UtilityInteractor> utilityInteractorProvider) {
        this.userProfileApiProvider = userProfileApiProvider;
        this.authorStoreProvider = authorStoreProvider;
        this.canvassUserProvider = canvassUserProvider;
        this.utilityInteractorProvider = utilityInteractorProvider;
    }

    public static UserProfileViewModel_Factory create(Provider<UserProfileApi> userProfileApiProvider,
        Provider<AuthorStore> authorStoreProvider, Provider<CanvassUser> canvassUserProvider,
        Provider<UtilityInteractor> utilityInteractorProvider) {
        return new UserProfileViewModel_Factory(userProfileApiProvider, authorStoreProvider,
            canvassUserProvider, utilityInteractorProvider);
    }

    public static UserProfileViewModel newInstance(UserProfileApi userProfileApi,
        AuthorStore authorStore, CanvassUser canvassUser,
        UtilityInteractor utilityInteractor) {
        // Arguments go to the constructor in the order API, store, user, utility interactor.
        // Callers of this static method must follow that order rather than the one used by the
        // stream view model factories.
        return new UserProfileViewModel(userProfileApi, authorStore, canvassUser, utilityInteractor);
    }

    @Override
    public UserProfileViewModel get() {
        // The Providers are queried left to right on every get, so any value that changes between
        // calls reaches only the view models built after the change.
        return newInstance(userProfileApiProvider.get(), authorStoreProvider.get(),
            canvassUserProvider.get(), utilityInteractorProvider.get());
    }
}
