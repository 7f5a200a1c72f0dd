/*
 * Base for the TV fragments: it ties connectivity listening to the view's lifetime and handles the
 * follow-popup dialog. startFollowTutorial shows that popup at most once, guarded by a flag in
 * SharedStore. When a popup option is picked, onDialogOptionClicked either adds a user-profile
 * page on top of the host activity's container or pops the back stack and switches the bottom
 * navigation to the collection tab. Both actions run only when the activity is a
 * MainActivityController.
 */
package com.yahoo.mobile.client.android.newsabu.fragment.tv24hours;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quatador.mobile.platform.phoenix.core.IAccount;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.fragment.YahooDialogFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.collection.CollectionFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.MainActivityController;
import com.yahoo.mobile.client.android.newsabu.tv24hours.IPopupListener;
import com.yahoo.mobile.client.android.newsabu.view.present.FollowPopupPresent;
import com.yahoo.mobile.common.store.SharedStore;
import com.yahoo.mobile.common.util.ConnectivityUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Common Fragment for 24 hours fragments using sharing logic.
 * Neet to override onDialogOptionClicked for receive popup callback.
 * Remember to call getActivity() before use.
 */
public class CommonFragment extends com.yahoo.mobile.client.android.newsabu.fragment.CommonFragment
        implements ConnectivityUtil.ConnectivityListener, IPopupListener {

    /**
     * Dialog type given to the popup in startFollowTutorial and matched in onDialogOptionClicked.
     */
    public static final int POPUP_FOLLOW = 0;

    /**
     * Error type of common service.
     * Implemented in common fragment class anyway.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ ERR_NONE, ERR_PROGRESS, ERR_LOGIN_REQUEST, ERR_CONNECTION, ERR_CUSTOM })
    public @interface Error {
    }

    /**
     * Error type for no error
     */
    public static final int ERR_NONE = 0;
    /**
     * Error type for can not retrieve progress
     */
    public static final int ERR_PROGRESS = 1;
    /**
     * Error type for need login
     */
    public static final int ERR_LOGIN_REQUEST = 2;
    /**
     * Error type for can not get connection.
     */
    public static final int ERR_CONNECTION = 3;
    /**
     * Customs defined type.
     */
    public static final int ERR_CUSTOM = 4;

    /**
     * Final, so every subclass reports the same connectivity state that ConnectivityUtil holds.
     */
    public final boolean isNetworkConnect() {
        return ConnectivityUtil.isConnected();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener added in onViewCreated, so connectivity callbacks stop once the
        // view is gone.
        ConnectivityUtil.removeListener(this);
    }

    @CallSuper
    @Override
    public void onDialogCancelled(final int type) {
        //Do nothing
    }

    @CallSuper
    @Override
    public void onDialogOptionClicked(final int type, final int pos, final String extra) {
        if (type == POPUP_FOLLOW) {
            // pos is the chosen index in the followPopupOptions array; only 0 and 1 have an
            // action, and any other index does nothing.
            if (pos == 0) {
                // The profile page opens only when requestLogin returns false; subclasses that
                // override requestLogin change this gate.
                if (!requestLogin()) {
                    if (getActivity() instanceof MainActivityController) {
                        final IAccount acct = HomerunAccountManager.getInstance().getAccount();

                        final FragmentManager fm = getActivity().getSupportFragmentManager();
                        final MainActivityController controller =
                                (MainActivityController) getActivity();
                        // The profile is built from the current account's GUID, display name and
                        // image URI.
                        UserProfileFragment profile = UserProfileFragment.newInstance(acct.getGUID(), acct.getDisplayName(),
                                acct.getImageUri());
                        // add, not replace, keeps the current fragment under the profile;
                        // addToBackStack(null) lets Back pop the profile with the slide-right-out
                        // exit animation.
                        FragmentTransaction trans = fm.beginTransaction()
                                .setCustomAnimations(
                                        R.anim.slide_left_in,
                                        R.anim.no_animation,
                                        R.anim.no_animation,
                                        R.anim.slide_right_out)
                                .addToBackStack(null)
                                .add(controller.getContainerID(), profile);
                        trans.commit();
                    }
                }
            } else if (pos == 1) {
                // Option 1 leaves the current screen and shows the collection tab.
                final FragmentActivity activity = getActivity();
                if (activity instanceof MainActivityController) {
                    final MainActivityController controller = (MainActivityController)activity;
                    // pop the current back stack entry before switching to the collection tab
                    getFragmentManager().popBackStackImmediate();
                    // Switches the bottom navigation to tab index 3 with arguments from
                    // CollectionFragment.generateArgs(1).
                    controller.setTabOfBottomNavigationLossState(3, CollectionFragment.generateArgs(1));
                    controller.removeNavigationHideRequest(this);
                }
            }
        }
    }

    @CallSuper
    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and removed in onDestroyView, so notifyConnectivityChanged only arrives
        // while the view exists; overriders must call super.
        ConnectivityUtil.addListener(this);
    }

    @CallSuper
    @Override
    public void notifyConnectivityChanged() {
        // nothing to do
    }

    /**
     * Overridable gate used by option 0 of the follow popup.
     */
    public boolean requestLogin() {
        return HomerunAccountManager.getInstance().openSignInScreen();
    }

    public final void startFollowTutorial(final String channelName) {
        // The flag is one global key, not one per channel, so after the first call no channel
        // shows the popup again.
        final boolean isFollowPopShowed =
                SharedStore.getInstance().getBoolean("channel_follow_popup_displayed", false);

        // show the follow popup only the first time
        if (!isFollowPopShowed) {
            // Set before the dialog is shown, so dismissing or cancelling the popup still counts
            // as having shown it.
            SharedStore.getInstance().setBoolean("channel_follow_popup_displayed", true);

            final YahooDialogFragment dialog =
                    YahooDialogFragment.getInstance(POPUP_FOLLOW, new FollowPopupPresent(),
                            channelName, getString(R.string.msg_channel_follow_popup),
                            getResources().getStringArray(R.array.followPopupOptions));
            // Shown on the child fragment manager under the tag popup_tutorial, with type
            // POPUP_FOLLOW for the callbacks.
            dialog.show(getChildFragmentManager(), "popup_tutorial");
        }
    }
}
