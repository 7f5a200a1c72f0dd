/*
 * Static switch between the plain pager tutorial and the MyFollow onboarding, plus a stored marker
 * of whether the tutorial has been read. init must run first to pick the mode; shouldOpen and
 * getOnboardingFragment then follow that choice.
 */
package com.yahoo.mobile.client.android.newsabu.onboarding;

import androidx.fragment.app.Fragment;

import com.yahoo.mobile.client.android.newsabu.onboarding.myfollow.MyFollowOnboardingHelper;
import com.yahoo.mobile.common.store.SharedStore;

final public class OnboardingTutorial {
    private static boolean isAboutMyFollow = false;

    public static Fragment getOnboardingFragment() {
        Fragment fragment = null;

        if (isAboutMyFollow) {
            fragment = MyFollowOnboardingHelper.getFragment();
        } else {
            fragment = OnboardingPagerFragment.getInstance();
        }

        return fragment;
    }

    public static void init(boolean isMyFollowPro) {
        isAboutMyFollow = isMyFollowPro;

        if (isAboutMyFollow) {
            MyFollowOnboardingHelper.init();
        }
    }

    public static boolean isAboutMyFollow() {
        return isAboutMyFollow;
    }

    public static void markAsRead() {
        SharedStore.getInstance().setInt("onboarding_tutorial_read_version", 313000);
    }

    /**
     * Opens while the stored value is below 313000, which is 0 when never set; markAsRead stores
     * exactly 313000, so it stops opening. In MyFollow mode it also waits until cached data
     * exists.
     */
    public static boolean shouldOpen() {
        if (313000 > SharedStore.getInstance()
            .getInt("onboarding_tutorial_read_version", 0)) {
            if (isAboutMyFollow) {
                return MyFollowOnboardingHelper.isReadyForLaunch();

            } else {
                return true;
            }

        }

        return false;
    }
}
