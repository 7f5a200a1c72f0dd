package com.yahoo.mobile.client.android.newsabu.activity;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.quatador.mobile.platform.phoenix.core.AuthManager;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.io.request.JsonHttpClientFactory;
import com.yahoo.mobile.client.android.newsabu.io.service.ProcessorService;
import com.yahoo.mobile.common.util.NewsCategoryManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import server.NewsStandInServer;

/** The screen tests' common set-up: the news stand-in server with the data file, and the main screen's launch. */
public abstract class ServerScreenTestBase {
    protected NewsStandInServer server;

    @Before
    public void startServer() throws Exception {
        // the screens start signed out: the account singletons outlive other tests' sign-ins
        HomerunAccountManager.logoutAccount(HomerunAccountManager.getInstance());
        Field auth = AuthManager.class.getDeclaredField("instance");
        auth.setAccessible(true);
        auth.set(null, null);
        // and the categories kept in memory would not match this Application's empty preferences
        NewsCategoryManager.instance = null;
        server = NewsStandInServer.start(0, new File(NewsStandInServer.DEFAULT_DATA));
        JsonHttpClientFactory.MOCK_SERVER_PORT = server.getPort();
        JsonHttpClientFactory.setEnableMockableClient(true);
        // the device's keystore, as the start has it
        keystore.AndroidKeyStoreStandIn.install();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    public static MainControlActivity launch(Intent intent) {
        MainControlActivity activity = Robolectric.buildActivity(MainControlActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    public static Fragment page(MainControlActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Runs the main looper and the data requests that the screens started on the app's ProcessorService (the
     * test environment starts no service by itself) until the condition holds, at most 5 s.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            for (Intent started = app.getNextStartedService(); started != null; started = app.getNextStartedService()) {
                if (started.getComponent() != null
                        && ProcessorService.class.getName().equals(started.getComponent().getClassName())) {
                    Robolectric.buildService(ProcessorService.class, started).create().startCommand(0, 1);
                }
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }
}
