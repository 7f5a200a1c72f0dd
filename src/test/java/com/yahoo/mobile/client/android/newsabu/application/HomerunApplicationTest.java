/*
 * Checks under Robolectric that the started Application is the instance getAppContext returns,
 * that the build reports the TW edition and not HK, and that the upgrade-or-fresh-install flag is
 * set on the first start and cleared by a second onCreate of the same version.
 */
package com.yahoo.mobile.client.android.newsabu.application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomerunApplicationTest {
    @Test
    public void startsAsTheAppWithItsEditionAndInstallState() {
        HomerunApplication app = (HomerunApplication) RuntimeEnvironment.getApplication();
        assertSame(app, HomerunApplication.getAppContext());
        assertTrue(HomerunApplication.isTW());
        assertFalse(HomerunApplication.isHK());
        // a fresh install counts once; the next start of the same version does not
        assertTrue(HomerunApplication.isAppUpgradedOrFreshInstall());
        app.onCreate();
        assertFalse(HomerunApplication.isAppUpgradedOrFreshInstall());
    }
}
