/*
 * Entry points for MyFollow onboarding. init starts a background thread that waits 10 seconds,
 * then fetches and caches recommendations if none are stored. Being ready for launch means that
 * cache is filled.
 */
package com.yahoo.mobile.client.android.newsabu.onboarding.myfollow;

import android.os.SystemClock;

import androidx.fragment.app.Fragment;

public class MyFollowOnboardingHelper {
    public static Fragment getFragment() {
        return MyFollowOnboardingFragment.getInstance();
    }

    public static void init() {
        new Thread("MyFollowOnboarding") {
            @Override public void run() {
                // Wait before fetching so startup is not slowed down.
                SystemClock.sleep(10000L);

                // Skips the request when an earlier run already stored data.
                if (!DataCache.isDataReady()) {
                    DataCache.save(new DataFetcher().fetch());
                }
            }
        }.start();
    }

    public static boolean isReadyForLaunch() {
        return DataCache.isDataReady();
    }
}
