/*
 * Creates UserActivityStreamViewModel instances from four Providers: profile API, author store,
 * stream interactor and CanvassUser. create and the constructor just keep the Providers in final
 * fields. get takes one value from each, in that order, and hands them to newInstance, which calls
 * the constructor. As a result, each get returns a freshly constructed view model.
 */
package com.yahoo.canvass.userprofile.ui.viewmodel;

import com.yahoo.canvass.stream.data.entity.user.CanvassUser;
import com.yahoo.canvass.stream.domain.interactor.StreamInteractor;
import com.yahoo.canvass.stream.store.AuthorStore;
import com.yahoo.canvass.userprofile.data.service.UserProfileApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserActivityStreamViewModel_Factory implements Factory<UserActivityStreamViewModel> {

    public final Provider<UserProfileApi> userProfileApiProvider;

    public final Provider<AuthorStore> authorStoreProvider;

    public final Provider<StreamInteractor> streamInteractorProvider;

    public final Provider<CanvassUser> canvassUserProvider;

    public UserActivityStreamViewModel_Factory(Provider<UserProfileApi> userProfileApiProvider,
        Provider<AuthorStore> authorStoreProvider,
        Provider<StreamInteractor> streamInteractorProvider,
        Provider<CanvassUser> canvassUserProvider) {
        this.userProfileApiProvider = userProfileApiProvider;
        this.authorStoreProvider = authorStoreProvider;
        this.streamInteractorProvider = streamInteractorProvider;
        this.canvassUserProvider = canvassUserProvider;
    }

    public static UserActivityStreamViewModel_Factory create(Provider<UserProfileApi> userProfileApiProvider,
        Provider<AuthorStore> authorStoreProvider,
        Provider<StreamInteractor> streamInteractorProvider,
        Provider<CanvassUser> canvassUserProvider) {
        return new UserActivityStreamViewModel_Factory(userProfileApiProvider, authorStoreProvider,
            streamInteractorProvider, canvassUserProvider);
    }

    /**
     * This static builder bypasses the Providers. Its four parameters follow the constructor's
     * order (API, store, interactor, user), and swapping two of the same type would not be caught.
     */
    public static UserActivityStreamViewModel newInstance(UserProfileApi userProfileApi,
        AuthorStore authorStore, StreamInteractor streamInteractor, CanvassUser canvassUser) {
        return new UserActivityStreamViewModel(userProfileApi, authorStore, streamInteractor, canvassUser);
    }

    @Override
    public UserActivityStreamViewModel get() {
        // All four Providers are queried on every call, left to right. If one throws, the
        // exception propagates and no view model is built.
        return newInstance(userProfileApiProvider.get(), authorStoreProvider.get(),
            streamInteractorProvider.get(), canvassUserProvider.get());
    }
}
