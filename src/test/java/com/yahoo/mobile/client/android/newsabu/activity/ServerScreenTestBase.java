package com.yahoo.mobile.client.android.newsabu.activity;

import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.dratemex.mobile.client.android.sapiMediaItemProvider.config.SapiMediaItemProviderConfig;
import com.dratemex.mobile.client.android.videoconfig.config.FeatureManager;
import com.flurry.android.internal.FlurryInternal;
import com.quatador.mobile.ads.sponsoredmoments.fetcher.SMAdFetcher;
import com.quatador.mobile.platform.phoenix.core.AuthManager;
import com.quatador.mobile.shadowfax.ShadowfaxCache;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.io.controller.FollowHelper;
import com.yahoo.mobile.client.android.newsabu.io.request.JsonHttpClientFactory;
import com.yahoo.mobile.client.android.newsabu.io.service.BackgroundIntentService;
import com.yahoo.mobile.client.android.newsabu.io.service.ProcessorService;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.common.util.NewsCategoryManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.AdStandIn;
import server.IdpRoutes;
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
        // the push client's state is a new process's too (it would keep a former test's Application)
        com.yahoo.onepush.notification.NotificationService.initialized.set(false);
        com.yahoo.onepush.notification.NotificationService.instances.clear();
        // the app's account manager starts again on the fresh one, as the app's start does (not on a former test's)
        HomerunAccountManager.getInstance().init(RuntimeEnvironment.getApplication());
        // and the categories kept in memory would not match this Application's empty preferences
        NewsCategoryManager.instance = null;
        // the sponsored ads' queues start empty too: a former test's fetch, whose answer its reset dropped, would stay running
        SMAdFetcher.instance = new SMAdFetcher();
        // and the ad modules are up, as the app's first start brought them (an ad test ends by taking them down)
        AdStandIn.initAdModules(RuntimeEnvironment.getApplication());
        startProviders(RuntimeEnvironment.getApplication());
        server = NewsStandInServer.start(0, new File(NewsStandInServer.DEFAULT_DATA));
        pointAtServer();
        JsonHttpClientFactory.setEnableMockableClient(true);
        // https hosts reach the sign-in tunnel through the JVM's proxy, as the start has it
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", String.valueOf(IdpRoutes.proxyPort()));
        // the device's keystore, as the start has it
        keystore.AndroidKeyStoreStandIn.install();
    }

    @After
    public void stopServer() throws Exception {
        // the trap fetch that a signed-in screen starts on resume waits on AsyncTask's serial thread until the main
        // looper tells it whether FIDO is there: it ends before the test does, as the reset of the looper would drop
        // that message and leave the serial thread (a later test's token request) blocked
        waitFor(((AuthManager) AuthManager.getInstance(RuntimeEnvironment.getApplication())).getPrivacyHelper().checks::isEmpty);
        // so do its screens' other AsyncTask loads and data requests, and their results reach its screens
        waitForScreenWork();
        server.stop();
        for (String proxy : new String[] {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"}) {
            System.clearProperty(proxy);
        }
        newProcess();
        // the accounts that the test signed in end with its process: the next test's app start makes its own account
        // manager (a later test that signs "ann" in without the sign-in service would find this one's "ann", guid G1)
        AuthManager.instance = null;
        // the follow helper outlives the screens: its batched status query, scheduled on this test's looper, is dropped
        // with it and would block every later query, so its screens' helper is released as theirs would be
        Field follow = FollowHelper.class.getDeclaredField("instance");
        follow.setAccessible(true);
        if (follow.get(null) != null) {
            java.lang.reflect.Method release = FollowHelper.class.getDeclaredMethod("release");
            release.setAccessible(true);
            release.invoke(follow.get(null));
        }
    }

    /** The news data file, for a test's changes. */
    public static org.json.JSONObject newsData() throws Exception {
        return new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(
                NewsStandInServer.DEFAULT_DATA)), java.nio.charset.StandardCharsets.UTF_8));
    }

    /** Serves the data in place of the data file. */
    protected void serve(org.json.JSONObject data) throws Exception {
        server.stop();
        server = NewsStandInServer.start(0, data);
        pointAtServer();
    }

    /** Points the app's client, the libraries and the JVM's plain-http proxy at the server, as the start does. */
    private void pointAtServer() {
        JsonHttpClientFactory.MOCK_SERVER_PORT = server.getPort();
        pointLibrariesAt(RuntimeEnvironment.getApplication(), server.getPort());
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    /**
     * What a device does at process start, before the Application's onCreate (Robolectric does none of it): creates the
     * manifest's content providers, highest initOrder first, in a fresh process (the process lifecycle's counters and
     * observers of an earlier test's Application are dropped) whose default process name is the package's.
     */
    public static void startProviders(Application app) throws Exception {
        app.getApplicationInfo().processName = app.getPackageName();
        newProcess();
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
        Arrays.sort(providers, Comparator.comparingInt((ProviderInfo info) -> info.initOrder).reversed());
        for (ProviderInfo info : providers) {
            ContentProvider provider = (ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance();
            provider.attachInfo(app, info);
            for (String authority : info.authority.split(";")) {
                ShadowContentResolver.registerProviderInternal(authority, provider);
            }
        }
    }

    /**
     * What the start points at the stand-in on the port through the libraries' own settings, once the app's start has
     * set their defaults: the video SDK's streams, recommendations and ad breaks, the native-ad server, the push
     * registration backend.
     */
    public static void pointLibrariesAt(Context context, int port) {
        String base = "http://localhost:" + port;
        FeatureManager features = SapiMediaItemProviderConfig.getInstance().getFeatureManager();
        features.setSapiStreamsUrlOverride(base + "/v1/video/sapi/streams/%s");
        features.setRelatedVideoApiBaseUrlOverride(base + "/v1/video/alias/channels/wf-channel=related-videos");
        features.setThunderballBreaksEndpointOverride(base + "/v1/video/breaks?resolve=preroll");
        FlurryInternal.getInstance().setAdServerUrl(base + "/ads");
        ShadowfaxCache.updatRivendellEndpoint(context, ShadowfaxCache.KEY_RIVEDELL_ENDPOINT_PROD, base + "/shadowfax");
    }

    /**
     * The process lifecycle of a new process: a test that started the providers calls it when it ends, so that a later
     * test's observers are not told of its foreground.
     */
    public static void newProcess() throws Exception {
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        for (Object[] field : new Object[][] {{"mStartedCounter", 0}, {"mResumedCounter", 0}, {"mPauseSent", true},
                {"mStopSent", true}, {"mRegistry", new LifecycleRegistry(owner)}}) {
            Field f = ProcessLifecycleOwner.class.getDeclaredField((String) field[0]);
            f.setAccessible(true);
            f.set(owner, field[1]);
        }
    }

    /** A reader signs in: the account as the account SDK adds it after its sign-in, with a Y cookie. */
    public static void signInAs(String user) throws Exception {
        String claims = new org.json.JSONObject().put("sub", user + "-guid").put("alias", user).toString();
        String idToken = "e30." + android.util.Base64.encodeToString(claims.getBytes(java.nio.charset.StandardCharsets.UTF_8),
                android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING) + ".sig";
        java.util.Map<String, String> info = new java.util.HashMap<>();
        info.put("expires_in", "3600");
        info.put("cookies", new org.json.JSONArray().put(new org.json.JSONObject().put("name", "Y")
                .put("value", "u=" + user + "; Domain=.news.example; Path=/")).toString());
        ((AuthManager) AuthManager.getInstance(RuntimeEnvironment.getApplication())).addAccount(idToken, "access", "refresh", info);
        HomerunAccountManager.getInstance().onSignInScreenResultOk(user);
        ShadowLooper.idleMainLooper();
    }

    public static MainControlActivity launch(Intent intent) {
        MainControlActivity activity = Robolectric.buildActivity(MainControlActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Lays the activity's window out as a 1080x1920 phone screen does. */
    public static void layOut(android.app.Activity activity) {
        android.view.View screen = activity.getWindow().getDecorView();
        screen.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
    }

    public static Fragment page(MainControlActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the story's row in the news tab's stream, once the stream lists it. */
    public static void tapInTheNewsStream(MainControlActivity activity, String uuid) throws InterruptedException {
        android.widget.ListView[] stream = new android.widget.ListView[1];
        int[] row = {-1};
        waitFor(() -> {
            for (Fragment child : page(activity).getChildFragmentManager().getFragments()) {
                android.widget.ListView list = child.getView() != null ? child.getView().findViewById(R.id.content_list) : null;
                for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    Object item = list.getAdapter().getItem(i);
                    if (item instanceof Content && uuid.equals(((Content) item).getUuid())) {
                        stream[0] = list;
                        row[0] = i;
                    }
                }
            }
            return row[0] >= 0;
        });
        stream[0].performItemClick(null, row[0], row[0]);
    }

    /**
     * Lets the AsyncTask work that the test's screens started end and its results run on the main looper, then the data
     * requests that the screens started or the results handed on, and their results: a result that came back after the
     * test's reset (a slideshow's contents by uuid, a sign-out's bookmark sync) ran during the next test's start, which
     * has no ActivityThread yet.
     */
    public static void waitForScreenWork() throws Exception {
        ThreadPoolExecutor asyncTasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> asyncTasks.getActiveCount() == 0 && Shadows.shadowOf(Looper.getMainLooper()).isIdle());
        Field[] pools = {BackgroundIntentService.class.getDeclaredField("threadPool"),
                BackgroundIntentService.class.getDeclaredField("singleThreadPool")};
        for (ProcessorService service : SERVICES) {
            for (Field pool : pools) {
                pool.setAccessible(true);
                ((ExecutorService) pool.get(service)).shutdown();
                ((ExecutorService) pool.get(service)).awaitTermination(5, TimeUnit.SECONDS);
            }
        }
        SERVICES.clear();
        ShadowLooper.idleMainLooper();
    }

    /** The data services that {@link #waitFor} started, until the test's end lets their requests end. */
    private static final List<ProcessorService> SERVICES = new ArrayList<>();

    /**
     * Runs the main looper, its clock moving with the time waited as on a device, and the data requests that the
     * screens started on the app's ProcessorService (the test environment starts no service by itself) until the
     * condition holds, at most 5 s.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            for (Intent started = app.getNextStartedService(); started != null; started = app.getNextStartedService()) {
                if (started.getComponent() != null
                        && ProcessorService.class.getName().equals(started.getComponent().getClassName())) {
                    SERVICES.add(Robolectric.buildService(ProcessorService.class, started).create().startCommand(0, 1).get());
                }
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }
}
