/*
 * Wires the user-profile feature into Dagger. It provides one UserProfileApi built from the shared
 * Retrofit instance and one ViewModelFactory. Each of the five view models is added to a map with
 * IntoMap, keyed by its class through ViewModelKey. The factory receives that map and creates view
 * models from it. The view-model providers are unscoped, so each lookup through the map builds a
 * new instance with the API, AuthorStore, CanvassUser and any interactor it needs.
 */
package com.yahoo.canvass.userprofile.inject

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.yahoo.canvass.stream.data.entity.user.CanvassUser
import com.yahoo.canvass.stream.domain.interactor.StreamInteractor
import com.yahoo.canvass.stream.store.AuthorStore
import com.yahoo.canvass.userprofile.data.service.UserProfileApi
import com.yahoo.canvass.userprofile.ui.viewmodel.FolloweesListViewModel
import com.yahoo.canvass.userprofile.ui.viewmodel.FollowersListViewModel
import com.yahoo.canvass.userprofile.ui.viewmodel.FollowingActivityStreamViewModel
import com.yahoo.canvass.userprofile.ui.viewmodel.UserActivityStreamViewModel
import com.yahoo.canvass.userprofile.ui.viewmodel.UserProfileViewModel
import com.yahoo.canvass.utility.domain.interactor.UtilityInteractor
import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap
import retrofit2.Retrofit
import javax.inject.Provider
import javax.inject.Singleton

@Module
class UserProfileModule {
    /**
     * JvmSuppressWildcards keeps the map's value type as Provider<ViewModel> in the generated Java
     * signature, so it matches the multibound map Dagger assembles from the IntoMap methods below.
     */
    @Provides
    @Singleton
    internal fun provideViewModelFactory(
        viewModels: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>): ViewModelProvider.Factory =
        ViewModelFactory(viewModels)

    /**
     * Singleton scope means every view model receives the same service object.
     */
    @Provides
    @Singleton
    internal fun provideUserProfileApi(retrofit: Retrofit): UserProfileApi =
        retrofit.create(UserProfileApi::class.java)

    /**
     * The ViewModelKey class is the map key the factory looks up, so it must match the class
     * passed to ViewModelProvider.
     */
    @Provides
    @IntoMap
    @ViewModelKey(FolloweesListViewModel::class)
    internal fun provideFolloweesListViewModel(userProfileApi: UserProfileApi,
                                               authorStore: AuthorStore,
                                               canvassUser: CanvassUser): ViewModel =
        FolloweesListViewModel(userProfileApi, authorStore, canvassUser)

    @Provides
    @IntoMap
    @ViewModelKey(FollowersListViewModel::class)
    internal fun provideFollowersListViewModel(userProfileApi: UserProfileApi,
                              authorStore: AuthorStore,
                              canvassUser: CanvassUser): ViewModel =
        FollowersListViewModel(userProfileApi, authorStore, canvassUser)

    /**
     * The two activity-stream view models also take StreamInteractor, unlike the follow-list ones.
     */
    @Provides
    @IntoMap
    @ViewModelKey(FollowingActivityStreamViewModel::class)
    internal fun provideFollowingActivityStreamViewModel(userProfileApi: UserProfileApi,
                                                 authorStore: AuthorStore,
                                                 streamInteractor: StreamInteractor,
                                                 canvassUser: CanvassUser): ViewModel =
        FollowingActivityStreamViewModel(userProfileApi, authorStore, streamInteractor, canvassUser)

    @Provides
    @IntoMap
    @ViewModelKey(UserActivityStreamViewModel::class)
    internal fun provideUserActivityStreamViewModel(userProfileApi: UserProfileApi,
                                                 authorStore: AuthorStore,
                                                 streamInteractor: StreamInteractor,
                                                 canvassUser: CanvassUser): ViewModel =
        UserActivityStreamViewModel(userProfileApi, authorStore, streamInteractor, canvassUser)

    /**
     * Only the profile view model needs UtilityInteractor, on top of the API, AuthorStore and
     * CanvassUser.
     */
    @Provides
    @IntoMap
    @ViewModelKey(UserProfileViewModel::class)
    internal fun provideUserProfileViewModel(userProfileApi: UserProfileApi,
                                             authorStore: AuthorStore,
                                             canvassUser: CanvassUser,
                                             utilityInteractor: UtilityInteractor): ViewModel =
        UserProfileViewModel(userProfileApi, authorStore, canvassUser, utilityInteractor)
}
