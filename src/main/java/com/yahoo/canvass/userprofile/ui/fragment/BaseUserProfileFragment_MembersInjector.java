/*
 * Fills the userAuthenticationListener field of a BaseUserProfileFragment through Dagger's
 * MembersInjector interface. create and the constructor only store the Provider. injectMembers
 * fetches a value from it on every call and hands that value to the static setter, which the
 * injectors for FollowUsersListFragment, UserActivityStreamFragment and UserProfileFragment also
 * call.
 */
package com.yahoo.canvass.userprofile.ui.fragment;

import com.yahoo.canvass.stream.external.api.UserAuthenticationListener;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

public final class BaseUserProfileFragment_MembersInjector 
    implements MembersInjector<BaseUserProfileFragment> {

    public final javax.inject.Provider<UserAuthenticationListener> userAuthenticationListenerProvider;

    public BaseUserProfileFragment_MembersInjector(javax.inject.Provider<UserAuthenticationListener> userAuthenticationListenerProvider) {
        this.userAuthenticationListenerProvider = userAuthenticationListenerProvider;
    }

    public static MembersInjector<BaseUserProfileFragment> create(javax.inject.Provider<UserAuthenticationListener> userAuthenticationListenerProvider) {
        return new BaseUserProfileFragment_MembersInjector(userAuthenticationListenerProvider);
    }

    @InjectedFieldSignature("com.yahoo.canvass.userprofile.ui.fragment.BaseUserProfileFragment.userAuthenticationListener")
    public static void injectUserAuthenticationListener(BaseUserProfileFragment baseUserProfileFragment, UserAuthenticationListener userAuthenticationListener) {
        // This is a bare assignment with no null check, so a null argument is stored as is;
        // because another class writes it, the field cannot be private in BaseUserProfileFragment.
        baseUserProfileFragment.userAuthenticationListener = userAuthenticationListener;
    }

    @Override
    public void injectMembers(BaseUserProfileFragment instance) {
        injectUserAuthenticationListener(instance, userAuthenticationListenerProvider.get());
    }
}
