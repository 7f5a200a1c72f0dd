/*
 * Produces FollowersListViewModel instances from three stored Providers for the profile API,
 * author store and CanvassUser. create only wraps them. get fetches one value from each and
 * forwards them to newInstance, which runs the constructor, so each get yields a distinct object.
 */
package com.yahoo.canvass.userprofile.ui.viewmodel;

import com.yahoo.canvass.stream.data.entity.user.CanvassUser;
import com.yahoo.canvass.stream.store.AuthorStore;
import com.yahoo.canvass.userprofile.data.service.UserProfileApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FollowersListViewModel_Factory implements Factory<FollowersListViewModel> {

    public final Provider<UserProfileApi> userProfileApiProvider;

    public final Provider<AuthorStore> authorStoreProvider;

    public final Provider<CanvassUser> canvassUserProvider;

    public FollowersListViewModel_Factory(Provider<UserProfileApi> userProfileApiProvider,
        Provider<AuthorStore> authorStoreProvider, Provider<CanvassUser> canvassUserProvider) {
        this.userProfileApiProvider = userProfileApiProvider;
        this.authorStoreProvider = authorStoreProvider;
        this.canvassUserProvider = canvassUserProvider;
    }

    public static FollowersListViewModel_Factory create(Provider<UserProfileApi> userProfileApiProvider,
        Provider<AuthorStore> authorStoreProvider, Provider<CanvassUser> canvassUserProvider) {
        return new FollowersListViewModel_Factory(userProfileApiProvider, authorStoreProvider,
            canvassUserProvider);
    }

    /**
     * This is a static path that skips the Providers. Callers must pass the values in the order
     * the constructor declares them.
     */
    public static FollowersListViewModel newInstance(UserProfileApi userProfileApi,
        AuthorStore authorStore, CanvassUser canvassUser) {
        return new FollowersListViewModel(userProfileApi, authorStore, canvassUser);
    }

    @Override
    public FollowersListViewModel get() {
        // Each call re-queries all three Providers in argument order, so whatever those Providers
        // return at that moment goes into the new view model.
        return newInstance(userProfileApiProvider.get(), authorStoreProvider.get(),
            canvassUserProvider.get());
    }
}
