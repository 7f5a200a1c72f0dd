/*
 * End-to-end tests of the public AR API: an ARExperienceProvider checks, prefetches, cancels and
 * releases experiences served by a local NewsStandInServer, and the loading and experience
 * activities are launched from the intents the API builds. setUp makes the device pass the support
 * check with a camera and OpenGL ES 3, picks a free port and serves an experience JSON with one
 * object and a marquee image. Listener callbacks land in events in the order they arrive. await
 * advances both the paused main looper clock and real time, so that network work and posted
 * callbacks can both finish. tearDown stops the server and clears the static service locator and
 * log listener.
 */
package com.mellabex.arsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;

import com.mellabex.arsdk.api.ARExperienceProvider;
import com.mellabex.arsdk.api.ExperienceDownloadInfo;
import com.mellabex.arsdk.api.ExperienceProviderError;
import com.mellabex.arsdk.api.MarqueeAsset;
import com.mellabex.arsdk.api.RYOTARExperienceProvider;
import com.mellabex.arsdk.api.RYOTARExperienceProviderListener;
import com.mellabex.arsdk.api.SupportedMode;
import com.mellabex.arsdk.core.DebugLog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.NewsStandInServer;

/** Checking, prefetching and opening an AR experience served by the stand-in server (3D preview: no ARCore here). */
@RunWith(RobolectricTestRunner.class)
public class ArExperienceFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every callback appends its payload, so an entry's type shows which callback fired: Boolean
     * for the availability check, ExperienceDownloadInfo for progress, Throwable for an error and
     * MarqueeAsset for a finished prefetch. Copy-on-write lets the tests stream over the list
     * while callbacks append to it.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private NewsStandInServer server;
    private String base;
    private ARExperienceProvider provider;
    /**
     * The experience JSON with the server address filled in, reused by the JSON-loading test.
     */
    private String experienceJson;

    /**
     * Each callback drops the provider, key and userInfo and keeps only its payload.
     */
    private final RYOTARExperienceProviderListener listener = new RYOTARExperienceProviderListener() {
        @Override
        public void arExperienceDidFinishPrefetching(RYOTARExperienceProvider p, String key, MarqueeAsset marquee, Object userInfo) {
            events.add(marquee);
        }

        @Override
        public void arExperienceDidReturnError(RYOTARExperienceProvider p, String key, Throwable error, Object userInfo) {
            events.add(error);
        }

        @Override
        public void arExperienceDidUpdateDownloadProgress(RYOTARExperienceProvider p, String key, ExperienceDownloadInfo info, Object userInfo) {
            events.add(info);
        }

        @Override
        public void arExperienceIsAvailableForPrefetchCheckComplete(RYOTARExperienceProvider p, String key, boolean available, Object userInfo) {
            events.add(available);
        }
    };

    @Before
    public void setUp() throws Exception {
        // The loading screen's caption animators repeat forever: frames come only as the clock moves.
        ShadowChoreographer.setPaused(true);
        // A camera and GL ES 3 are the features the support check needs.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ConfigurationInfo gles3 = new ConfigurationInfo();
        gles3.reqGlEsVersion = 0x30000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles3);
        // Binding port 0 yields a free port, which is released when the socket closes so that the
        // server can take it.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            base = "http://localhost:" + socket.getLocalPort() + "/ar/";
        }
        String experience = "{\"experience\":{\"uid\":\"e1\",\"eyebrowPrompt\":\"Try it\",\"marqueeImage\":\"" + base + "m.png\","
                + "\"objects\":[{\"uid\":\"o1\",\"title\":\"Chair\",\"scene\":\"" + base + "o1.glb\"}],"
                + "\"modes\":{\"BACK_PLACE\":[\"o1\"]}}}";
        experienceJson = experience;
        JSONObject files = new JSONObject().put("e1.json", experience).put("o1.glb", "glTF").put("m.png", "png");
        server = NewsStandInServer.start(Integer.parseInt(base.replaceAll("\\D+", "")), new JSONObject().put("ar", files));
        provider = new ARExperienceProvider(app, listener);
    }

    @After
    public void tearDown() {
        server.stop();
        DebugLog.INSTANCE.setServiceLocator(null);
        DebugLog.INSTANCE.setLogListener(null);
    }

    /**
     * Polls for up to 200 rounds, each advancing the main looper by 25 ms and sleeping 25 ms of
     * real time. A wait therefore lasts about 5 s at most before it fails and prints the events
     * seen so far.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        assertTrue("timed out: " + events, done.getAsBoolean());
    }

    /**
     * Runs the check and then the prefetch for url, expects the check's result to be the first
     * event, and returns the marquee that ends the prefetch. It relies on events being empty on
     * entry, which holds because JUnit builds a new instance for each test.
     */
    private MarqueeAsset prefetch(String url) throws InterruptedException {
        provider.checkForNewARExperience(url, null);
        await(() -> !events.isEmpty());
        assertEquals(Boolean.TRUE, events.get(0));
        provider.prefetchARExperienceAssets(url, null);
        // Progress reports come before the marquee, so only the latest event is tested.
        await(() -> events.get(events.size() - 1) instanceof MarqueeAsset);
        return (MarqueeAsset) events.get(events.size() - 1);
    }

    @Test
    public void anExperienceIsCheckedThenItsAssetsAreFetchedWithProgress() throws Exception {
        MarqueeAsset marquee = prefetch(base + "e1.json");
        assertEquals("e1", marquee.getExperienceUid());
        assertEquals("Try it", marquee.getPrompt());
        assertEquals(Collections.singletonList(SupportedMode.BACK_PLACE), marquee.getSupportedModes());
        // The logo file on disk holds the bytes served for m.png.
        assertEquals("png", new String(java.nio.file.Files.readAllBytes(new File(marquee.getLogoImageFilePath()).toPath())));
        // The report just before the marquee is the final progress, at 1.0.
        ExperienceDownloadInfo last = (ExperienceDownloadInfo) events.get(events.size() - 2);
        assertEquals(1.0f, last.getCurrentProgress(), 0f);
        assertEquals(2L, last.getTotalSizeInBytes());
    }

    @Test
    public void aMissingExperienceOrABadVersionIsReportedAsAnError() throws Exception {
        provider.checkForNewARExperience(base + "gone.json", null);
        // An unknown path makes the server answer 404, which reaches the listener as an
        // IOException.
        await(() -> events.stream().anyMatch(e -> e instanceof java.io.IOException));
        // The same JSON checked with the version 1.x must instead report an
        // IllegalArgumentException.
        provider.checkForNewARExperience(base + "e1.json", "1.x", null);
        await(() -> events.stream().anyMatch(e -> e instanceof IllegalArgumentException));
    }

    @Test
    public void aPrefetchedExperienceOpensInTheExperienceScreen() throws Exception {
        String url = base + "e1.json";
        prefetch(url);
        Intent intent = provider.prepareARExperienceIntent(url, Collections.singletonList(SupportedMode.BACK_PLACE), app);
        // The intent from prepareARExperienceIntent carries the prefetched experience, and setup
        // takes the activity through creation to resume.
        ExperienceActivity screen = Robolectric.buildActivity(ExperienceActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(screen.isFinishing());
        // The conditional turns an empty fragment list into a failed assertion instead of an index
        // error.
        assertNotNull(screen.getSupportFragmentManager().getFragments().isEmpty() ? null : screen.getSupportFragmentManager().getFragments().get(0));
    }

    /**
     * 360 by 640 dp at xxhdpi, whose density is 3, gives 1080 by 1920 pixels, the size used for
     * the measure and layout below.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theExperienceScreenLaysOutItsControlsAndItsResetResetsTheExperience() throws Exception {
        String url = base + "e1.json";
        prefetch(url);
        Intent intent = provider.prepareARExperienceIntent(url, Collections.singletonList(SupportedMode.BACK_PLACE), app);
        ExperienceActivity screen = Robolectric.buildActivity(ExperienceActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        android.view.View root = screen.getWindow().getDecorView();
        // Measuring and laying out the decor view at exactly the screen size gives every view real
        // bounds to check.
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        android.view.View stack = find(root, com.mellabex.arsdk.ui.views.RightIconStack.class);
        android.view.View carousel = find(root, com.mellabex.arsdk.core.CarouselBase.class);
        android.view.View reset = stack.findViewById(com.mellabex.arsdk.R.id.reset_button);
        // The reset button must be shown with a nonzero size, and its icon stack must end at the
        // right screen edge; the carousel must span the full width along the bottom.
        assertTrue(reset.isShown() && reset.getWidth() > 0 && reset.getHeight() > 0 && stack.getRight() == 1080);
        assertTrue(carousel.getWidth() == 1080 && carousel.getBottom() == 1920);
        // The store in use is read from the DebugLog service locator.
        @SuppressWarnings("unchecked")
        com.mellabex.arsdk.core.Store<com.mellabex.arsdk.core.AppState> store = (com.mellabex.arsdk.core.Store<com.mellabex.arsdk.core.AppState>)
                DebugLog.INSTANCE.serviceLocator().getServices().get(com.mellabex.arsdk.core.Store.class);
        List<Object> resets = new CopyOnWriteArrayList<>();
        // addSideEffect takes a Kotlin class, so the Java class is converted. The recorder is
        // keyed by AppAction, and the click must then dispatch exactly one action, a ResetAction.
        store.addSideEffect((s, action) -> { resets.add(action); return kotlin.Unit.INSTANCE; },
                kotlin.jvm.JvmClassMappingKt.getKotlinClass(com.mellabex.arsdk.core.AppAction.class));
        reset.performClick();
        // the experience opens in AR, so its reset is the AR reset
        assertTrue(resets.toString(), resets.size() == 1 && resets.get(0) instanceof com.mellabex.arsdk.core.ResetAction);
    }

    /**
     * Depth-first search that returns the first view, the root included, that is an instance of
     * type, or null when there is none.
     */
    private static android.view.View find(android.view.View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aLaunchAskedForBeforeTheCheckEndsShowsTheLoadingScreenThenTheExperienceOnce() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String url = base + "e1.json";
        provider.checkForNewARExperience(url, null);
        provider.launchARExperienceWhenReady(url, host, 5);
        await(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        // The provider first opens DependentLoadingExperienceActivity from the host, expecting a
        // result back.
        Intent loading = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(DependentLoadingExperienceActivity.class.getName(), loading.getComponent().getClassName());

        // the loading screen announces itself, the provider proceeds once the assets are in, and the experience opens
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Permissions are granted before the loading screen is created, and the started-activity
        // queue is emptied so the last check sees only later launches.
        shadowOf(app).clearNextStartedActivities();
        Activity screen = Robolectric.buildActivity(DependentLoadingExperienceActivity.class, loading).setup().get();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent experience = shadowOf(screen).getNextStartedActivity();
        assertEquals(ExperienceActivity.class.getName(), experience.getComponent().getClassName());
        // Having started the experience, the loading screen finishes itself.
        assertTrue(screen.isFinishing());
        ExperienceActivity shown = Robolectric.buildActivity(ExperienceActivity.class, experience).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(shown.isFinishing());
        // No further activity was started, so the experience opened only once.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loadingAnExperienceAsksForTheCameraThenOpensIt() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The static loader starts LoadingAndPermissionsActivity from the host instead of opening
        // the experience directly.
        RYOTARExperienceProvider.Companion.loadARExperience(host, base + "e1.json", null, 7, null);
        Intent loading = shadowOf(host).getNextStartedActivity();
        assertEquals(LoadingAndPermissionsActivity.class.getName(), loading.getComponent().getClassName());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity screen = Robolectric.buildActivity(LoadingAndPermissionsActivity.class, loading).setup().get();
        // The wait also ends if the screen finishes, so a screen that closes without starting
        // anything fails on the next line instead of timing out.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null || screen.isFinishing());
        assertEquals(ExperienceActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMissingExperienceEndsTheLoadingScreenCancelledWithTheError() throws Exception {
        // The loading screen is launched directly, with an endpoint extra that points at an
        // unknown path.
        Intent loading = new Intent(app, LoadingAndPermissionsActivity.class)
                .putExtra("com.mellabex.arsdk.ui.LoadingAndPermissionsActivity.ENDPOINT", base + "gone.json");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity screen = Robolectric.buildActivity(LoadingAndPermissionsActivity.class, loading).setup().get();
        await(screen::isFinishing);
        // A failed load finishes the screen with RESULT_CANCELED and puts the error, whose text
        // includes HTTP 404, in the ERROR extra.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(String.valueOf(shadowOf(screen).getResultIntent().getSerializableExtra(
                "com.mellabex.arsdk.ui.LoadingAndPermissionsActivity.ERROR")).contains("HTTP 404"));
    }

    @Test
    public void theLogListenerHearsTheSdkAndReleasedProvidersRefuseWork() {
        List<String> logs = new CopyOnWriteArrayList<>();
        // Each log line is recorded as the level followed by the message.
        RYOTARExperienceProvider.setLogListener((tag, level, message) -> logs.add(level + " " + message));
        provider.checkForNewARExperience(base + "e1.json", null);
        // The check is asserted without waiting, so its INFO line must be logged during the call
        // itself.
        assertTrue(logs.toString(), logs.stream().anyMatch(l -> l.startsWith("INFO") && l.contains("Checking for AR experience at " + base)));

        RYOTARExperienceProvider.releaseAllSDKResources();
        try {
            provider.checkForNewARExperience(base + "e1.json", null);
            throw new AssertionError("a released provider took a request");
        } catch (Exception expected) {
            assertTrue(expected instanceof ExperienceProviderError.ResourcesReleasedError);
        }
    }

    @Test
    public void aProviderThatPrefetchedIsReleasedWithTheSdk() throws Exception {
        // Same as the previous test, but after a completed prefetch, so a provider that holds
        // fetched assets must be released too.
        prefetch(base + "e1.json");
        ShadowLooper.idleMainLooper();
        RYOTARExperienceProvider.releaseAllSDKResources();
        try {
            provider.checkForNewARExperience(base + "e1.json", null);
            throw new AssertionError("a released provider took a request");
        } catch (Exception expected) {
            assertTrue(expected instanceof ExperienceProviderError.ResourcesReleasedError);
        }
    }

    @Test
    public void aJsonExperienceLoadsThroughTheLoadingScreenAndItsFragmentCanBeHosted() throws Exception {
        String json = experienceJson;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Loading from JSON takes a key, here k1, in place of a URL, and goes through the same
        // loading screen.
        RYOTARExperienceProvider.Companion.loadARExperienceFromJSON(host, "k1", json, null, 7);
        Intent loading = shadowOf(host).getNextStartedActivity();
        assertEquals(LoadingAndPermissionsActivity.class.getName(), loading.getComponent().getClassName());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity screen = Robolectric.buildActivity(LoadingAndPermissionsActivity.class, loading).setup().get();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null || screen.isFinishing());
        assertEquals(ExperienceActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // the same experience checked from its JSON, prefetched, and shown in the host's own screen
        provider.checkForNewARExperienceJSON("k1", json, null);
        await(() -> !events.isEmpty());
        assertEquals(Boolean.TRUE, events.get(0));
        provider.prefetchARExperienceAssets("k1", null);
        await(() -> events.get(events.size() - 1) instanceof MarqueeAsset);
        androidx.fragment.app.FragmentActivity own = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its view exists once the main looper has
        // idled.
        own.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, provider.createFragment("k1", Collections.singletonList(SupportedMode.BACK_PLACE), null))
                .commitNow();
        ShadowLooper.idleMainLooper();
        assertNotNull(own.getSupportFragmentManager().getFragments().get(0).getView());
    }

    @Test
    public void aCancelledPrefetchEndsWithoutAMarqueeAndCannotBeShown() throws Exception {
        String url = base + "e1.json";
        provider.checkForNewARExperience(url, null);
        await(() -> !events.isEmpty());
        provider.prefetchARExperienceAssets(url, null);
        // Both cancels come right after the prefetch starts, one for this URL and one for all.
        provider.cancelARExperienceAssetPrefetch(url);
        provider.cancelAllARExperiencesAssetPrefetch();
        // With no event to wait for, a fixed 20 rounds of about half a second gives a late marquee
        // time to arrive.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        assertFalse(events.toString(), events.stream().anyMatch(e -> e instanceof MarqueeAsset));
        try {
            provider.createFragment(url, Collections.singletonList(SupportedMode.BACK_PLACE), null);
            throw new AssertionError("an unfetched experience made a fragment");
        } catch (Exception expected) {
            // A prefetch that was cancelled leaves the experience unable to make a fragment.
            assertTrue(expected instanceof com.mellabex.arsdk.api.ExperienceException.ExperienceNotFetchedException);
        }
    }
}
