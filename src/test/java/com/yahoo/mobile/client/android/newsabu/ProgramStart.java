package com.yahoo.mobile.client.android.newsabu;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yahoo.mobile.client.android.mbox.MboxEnvironment;
import com.yahoo.mobile.client.android.newsabu.activity.MainControlActivity;
import com.yahoo.mobile.client.android.newsabu.application.HomerunApplication;
import com.yahoo.mobile.client.android.newsabu.io.request.JsonHttpClientFactory;

import com.yahoo.mobile.client.android.newsabu.activity.ServerScreenTestBase;
import com.yahoo.onepush.notification.NotificationService;
import com.yahoo.onepush.notification.registration.PrivateCometService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.IdpRoutes;
import server.NewsStandInServer;

/**
 * The README's start command (not part of the test run): starts the news stand-in server on localhost:12345 (it
 * runs until the JVM ends) and points the app's HTTP clients at it, then boots the app under Robolectric, launches
 * the launcher activity, prints what the screen shows and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = ProgramStart.WithNewsServer.class, qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone screen
public class ProgramStart {
    /** The app, with the news stand-in server started and the clients pointed at it before the app starts. */
    public static class WithNewsServer extends HomerunApplication {
        @Override
        public void onCreate() {
            try {
                ServerScreenTestBase.startProviders(this);
                NewsStandInServer.start(NewsStandInServer.DEFAULT_PORT, new File(NewsStandInServer.DEFAULT_DATA));
                // JsonHttpClientFactory's mock mode: every client goes to localhost:MOCK_SERVER_PORT (12345)
                JsonHttpClientFactory.setEnableMockableClient(true);
                // the comments library's mock endpoint setting: its routes on the same server
                System.setProperty("canvass.apiEndpoint", "Mock");
                System.setProperty("canvass.mockApiUrl", "http://localhost:12345/canvass/");
                // the sign-in and privacy libraries' hosts (https, their own names): the sign-in stand-in's tunnel, as the JVM's proxy
                System.setProperty("https.proxyHost", "localhost");
                System.setProperty("https.proxyPort", String.valueOf(IdpRoutes.proxyPort()));
                // the clients that name a plain-http host in full (the every-day cards' info center): the JVM's proxy, this server
                System.setProperty("http.proxyHost", "localhost");
                System.setProperty("http.proxyPort", String.valueOf(NewsStandInServer.DEFAULT_PORT));
                // the device's keystore
                keystore.AndroidKeyStoreStandIn.install();
                // the message box's server: the server's message-box routes
                MboxEnvironment.getInstance().setServerUrl("http://localhost:12345/mbox");
                // the push client's comet server: the server's comet routes
                getSharedPreferences(NotificationService.SHARED_PREFERENCE_FILE, MODE_PRIVATE).edit()
                        .putString(PrivateCometService.SERVER_URL_KEY, "http://localhost:12345/comet").commit();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
            // the video SDK's streams, recommendations and ad breaks, the ad server, the push registration backend
            ServerScreenTestBase.pointLibrariesAt(this, NewsStandInServer.DEFAULT_PORT);
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getSuperclass().getName());
        Activity activity = Robolectric.buildActivity(MainControlActivity.class).setup().get();
        // let the first loads come back from the server and reach the screen (running the data service's requests,
        // which the test environment doesn't start by itself)
        ServerScreenTestBase.waitFor(() -> false);
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: target/screen.png");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
