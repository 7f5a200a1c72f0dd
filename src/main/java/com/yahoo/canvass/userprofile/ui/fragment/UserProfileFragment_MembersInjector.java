/*
 * Injects UserProfileFragment's authentication listener and view model factory, each taken from a
 * Provider supplied to create or the constructor. The Providers are stored in final fields and are
 * not consulted until injectMembers is called. Each call to injectMembers fetches fresh values
 * from both Providers.
 */
package com.yahoo.canvass.userprofile.ui.fragment;

import androidx.lifecycle.ViewModelProvider;

import com.yahoo.canvass.stream.external.api.UserAuthenticationListener;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

public final class UserProfileFragment_MembersInjector implements MembersInjector<UserProfileFragment> {

    public final javax.inject.Provider<UserAuthenticationListener> userAuthenticationListenerProvider;

    public final javax.inject.Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

    public UserProfileFragment_MembersInjector(
        javax.inject.Provider<UserAuthenticationListener> userAuthenticationListenerProvider,
        javax.inject.Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
        this.userAuthenticationListenerProvider = userAuthenticationListenerProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    public static MembersInjector<UserProfileFragment> create(
        javax.inject.Provider<UserAuthenticationListener> userAuthenticationListenerProvider,
        javax.inject.Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
        return new UserProfileFragment_MembersInjector(userAuthenticationListenerProvider,
            viewModelFactoryProvider);
    }

    @InjectedFieldSignature("com.yahoo.canvass.userprofile.ui.fragment.UserProfileFragment.viewModelFactory")
    public static void injectViewModelFactory(UserProfileFragment userProfileFragment,
        ViewModelProvider.Factory viewModelFactory) {
        // This writes the field directly without checks; the annotation names the exact field this
        // method targets.
        userProfileFragment.viewModelFactory = viewModelFactory;
    }

    @Override
    public void injectMembers(UserProfileFragment instance) {
        // The listener belongs to the BaseUserProfileFragment part of the object, so it is set
        // through that class's static setter. The factory is then set through this class's setter.
        BaseUserProfileFragment_MembersInjector.injectUserAuthenticationListener(instance,
            userAuthenticationListenerProvider.get());
        injectViewModelFactory(instance, viewModelFactoryProvider.get());
    }
}
