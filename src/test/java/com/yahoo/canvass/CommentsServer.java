package com.yahoo.canvass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.common.util.CanvassManager;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import server.NewsStandInServer;

/**
 * Test helper: starts the stand-in server with a test's comments data, points the comments library's
 * mock mode at its /canvass/ routes and starts the library as the app does (a CanvassManager).
 */
final class CommentsServer {
    static NewsStandInServer server;

    /** data: the "comments" section, single quotes for double ones. */
    static CanvassManager start(String data) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = NewsStandInServer.start(0, new JSONObject().put("comments", new JSONObject(data.replace('\'', '"'))));
        System.setProperty("canvass.apiEndpoint", "Mock");
        System.setProperty("canvass.mockApiUrl", "http://localhost:" + server.getPort() + "/canvass/");
        Application app = RuntimeEnvironment.getApplication();
        return new CanvassManager(app, app.getString(R.string.canvass_oauth_key), app.getString(R.string.canvass_oauth_secret));
    }

    /** Runs the main looper until done holds (at most 5 s): answers come on OkHttp's threads, results on main. */
    static boolean awaitMain(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < deadline);
        return false;
    }
}
