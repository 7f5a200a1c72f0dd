package com.quatador.mobile.platform.phoenix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.activity.ServerScreenTestBase;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The account trap the app asks for after the sign-in server stored one for the account. */
@RunWith(RobolectricTestRunner.class)
public class PhoenixTrapTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PhoenixAccount account;

    @Before
    public void setUp() throws Exception {
        ServerScreenTestBase.startProviders(app);
        // The sign-in library's manager outlives each test's application: start the app's account
        // manager again on a fresh one, as the app's start does.
        AuthManager.instance = null;
        HomerunAccountManager.getInstance().init(app);
        account = (PhoenixAccount) PhoenixSignInTest.signIn(app,
                "{\"alias\":\"trapann\",\"sub\":\"G1\",\"name\":\"Ann Lee\",\"email\":\"ann@idp.example\"}");
        ShadowLooper.idleMainLooper();
    }

    @org.junit.After
    public void tearDown() throws Exception {
        com.yahoo.mobile.client.android.newsabu.activity.ServerScreenTestBase.waitForScreenWork();
        com.yahoo.mobile.client.android.newsabu.activity.ServerScreenTestBase.newProcess();
    }

    @Test
    public void theAppsTrapIntentOpensTheStoredAccountTrap() {
        CurrentAccount.set(app, "trapann");
        HomerunAccountManager.setSsoFinished(HomerunAccountManager.getInstance(), false);
        // the app comes to the foreground: the process lifecycle starts the library's account sync, which the app follows
        Robolectric.buildActivity(Activity.class).setup();
        // (until the app follows the current account: a sync of an earlier test may still be finishing)
        for (int i = 0; i < 200 && !(HomerunAccountManager.isSsoFinished(HomerunAccountManager.getInstance())
                && account.getUserName().equals(HomerunAccountManager.getInstance().getUsername())); i++) {
            SystemClock.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(HomerunAccountManager.isSsoFinished(HomerunAccountManager.getInstance()));
        assertEquals(account.getUserName(), HomerunAccountManager.getInstance().getUsername());
        account.putUserData("account_traps", "{\"response\":{\"traps\":[{\"type\":\"tosTrap\","
                + "\"handler\":{\"handlerUrl\":\"https://login.idp.example/trap?x=1\"}}]}}");
        Intent trap = HomerunAccountManager.getInstance().getTrapIntent();
        assertNotNull(trap);
        assertEquals("account", trap.getStringExtra("trapType"));
        assertEquals("/trap", Uri.parse(trap.getStringExtra("url")).getPath());

        // identity cookies the sign-in server handed out, good for an hour
        account.putUserData("identity_cookies", "[{\"name\":\"T\",\"value\":\"t1; Domain=.idp.example\"}]");
        account.putUserData("identity_credentials_expiry_time_epoch", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
        TrapActivity screen = Robolectric.buildActivity(TrapActivity.class, trap).setup().get();
        for (int i = 0; i < 50 && shadowOf(screen.webView).getLastLoadedUrl() == null; i++) {
            SystemClock.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertNull(account.getStoredValue("account_traps"));
        assertEquals("/trap", Uri.parse(shadowOf(screen.webView).getLastLoadedUrl()).getPath());
    }

    @Test
    public void anUnreadableStoredTrapIsClearedAndNoScreenShown() {
        account.putUserData("account_traps", "{not json");
        assertNull(AuthManager.getInstance(app).getTrapIntent(app, account));
        assertNull(account.getStoredValue("account_traps"));
    }
}
