/*
 * Robolectric tests of the simple web page activity and its web view fragment. They use the shadow
 * WebView to read the loaded URL and the installed clients, then call those clients by hand to
 * mimic page events. open builds and sets up the activity from an intent and drains the main
 * looper, and chrome returns the WebChromeClient the fragment installed. Further tests cover the
 * intent options for title and refresh, the file chooser's result handling, page tracking through
 * WebViewUtilKt.track, and two AbuWebView edge cases.
 */
package com.yahoo.mobile.client.android.abuwebbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;

import com.yahoo.mobile.client.android.newsabu.fragment.ShareOverlayFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

/** The web page viewer: toolbar over a web fragment that loads the page, takes its title, shares and closes. */
@RunWith(RobolectricTestRunner.class)
public class AbuSimpleWebViewActivityTest {
    private static final String URL = "https://example.com/credits";

    /**
     * Drains the main looper after setup, so posted fragment work has run before the tests read
     * the fragment's views.
     */
    private static AbuSimpleWebViewActivity open(Intent intent) {
        ActivityController<AbuSimpleWebViewActivity> c =
                Robolectric.buildActivity(AbuSimpleWebViewActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    private static WebChromeClient chrome(AbuSimpleWebViewActivity a) {
        // Reads the client from the shadow, so the calls below exercise the client's own logic
        // without a real page load.
        return shadowOf(a.webViewFragment.getWebView()).getWebChromeClient();
    }

    @Test
    public void loadsThePageTakesItsTitleSharesAndCloses() {
        AbuSimpleWebViewActivity activity = open(AbuSimpleWebViewActivity.getIntent(
                RuntimeEnvironment.getApplication(), "Credits", URL));
        assertEquals("Credits", activity.titleView.getText().toString());
        assertEquals(URL, shadowOf(activity.webViewFragment.getWebView()).getLastLoadedUrl());
        // getUrlFromIntent reads back the URL that the getIntent factory stored.
        assertEquals(URL, AbuSimpleWebViewActivity.getUrlFromIntent(activity.getIntent()));

        android.webkit.WebViewClient client = shadowOf(activity.webViewFragment.getWebView()).getWebViewClient();
        // onPageStarted must turn on the swipe container's refreshing indicator, and
        // onPageFinished must turn it off.
        client.onPageStarted(activity.webViewFragment.getWebView(), URL, null);
        assertTrue(activity.webViewFragment.getSwipeContainer().isRefreshing());
        client.onPageFinished(activity.webViewFragment.getWebView(), URL);
        assertFalse(activity.webViewFragment.getSwipeContainer().isRefreshing());
        chrome(activity).onReceivedTitle(activity.webViewFragment.getWebView(), "Page title");
        chrome(activity).onProgressChanged(activity.webViewFragment.getWebView(), 60);
        assertEquals("Page title", activity.titleView.getText().toString());
        // The back button stays hidden because the web view has no history after a single load.
        assertEquals(View.GONE, activity.backButton.getVisibility()); // no history yet

        // Share opens a ShareOverlay fragment whose arguments carry the page URL and the title
        // taken from the page, not the intent's title.
        activity.shareButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShareOverlayFragment share = (ShareOverlayFragment)
                activity.getSupportFragmentManager().findFragmentByTag("ShareOverlay");
        assertNotNull(share);
        assertEquals(URL, share.getArguments().getString("key_url"));
        assertEquals("Page title", share.getArguments().getString("key_title"));

        activity.closeButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keepsItsOwnTitleAndRefresherWhenAskedAndFinishesWithoutExtras() {
        // With the two false arguments, the page title must not replace the intent's title, and
        // the swipe refresher must be disabled.
        AbuSimpleWebViewActivity activity = open(AbuSimpleWebViewActivity.getIntent(
                RuntimeEnvironment.getApplication(), "Credits", URL, null, false, false));
        chrome(activity).onReceivedTitle(activity.webViewFragment.getWebView(), "Page title");
        assertEquals("Credits", activity.titleView.getText().toString());
        assertFalse(activity.webViewFragment.getSwipeContainer().isEnabled());

        // Only create() runs here: an intent with no extras makes the activity finish already at
        // that stage.
        AbuSimpleWebViewActivity bare = Robolectric.buildActivity(AbuSimpleWebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AbuSimpleWebViewActivity.class)).create().get();
        assertTrue(bare.isFinishing());
    }

    @Test
    public void fileChooserAnswersTheImagePickOnceAndGuardsAppData() {
        // The picker component put into the intent, with both flags true, is the activity the file
        // chooser must start.
        ComponentName picker = new ComponentName("com.example", "com.example.Picker");
        AbuSimpleWebViewActivity activity = open(AbuSimpleWebViewActivity.getIntent(
                RuntimeEnvironment.getApplication(), "Upload", URL, picker, true, true));
        // Starts as an empty array, so a length of 0 shows the callback was not given a file.
        AtomicReference<Uri[]> answer = new AtomicReference<>(new Uri[0]);
        ValueCallback<Uri[]> callback = answer::set;
        WebChromeClient.FileChooserParams images = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
        // onShowFileChooser must return true, taking the request and starting the configured
        // picker.
        assertTrue(chrome(activity).onShowFileChooser(activity.webViewFragment.getWebView(), callback, images));
        assertEquals(picker, shadowOf(activity).getNextStartedActivity().getComponent());

        // A file URI inside the app's own data directory must not reach the callback, so the
        // answer stays empty.
        Uri own = Uri.fromFile(new java.io.File(activity.getApplicationInfo().dataDir, "files/secret.jpg"));
        activity.webViewFragment.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(own));
        assertEquals(0, answer.get().length);

        // A second chooser request with the same callback comes before a valid content URI is
        // delivered.
        chrome(activity).onShowFileChooser(activity.webViewFragment.getWebView(), callback, images);
        Uri picked = Uri.parse("content://media/external/images/1");
        activity.webViewFragment.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, answer.get()[0]);
        // A later cancelled result must not overwrite the first answer, and afterwards the
        // fragment must hold no pending callback.
        activity.webViewFragment.onActivityResult(2, Activity.RESULT_CANCELED, new Intent());
        assertEquals(picked, answer.get()[0]); // answered once only
        assertNull(activity.webViewFragment.getCurrentFilePathCallback());
        // The activity must still be resumed after these results.
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
    }

    @Test
    public void trackingThePageHandsOnWhenNoCookiesAreBeingProcessed() throws InterruptedException {
        com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager accounts =
                com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager.getInstance();
        // init runs only when no cookie manager exists, so a singleton that is already set up is
        // reused.
        if (accounts.getCookieManager() == null) {
            accounts.init(RuntimeEnvironment.getApplication()); // the account's cookie state
        }
        AbuSimpleWebViewActivity activity = open(AbuSimpleWebViewActivity.getIntent(
                RuntimeEnvironment.getApplication(), "Credits", URL));
        java.util.concurrent.atomic.AtomicInteger done = new java.util.concurrent.atomic.AtomicInteger();
        // The lambda counts how often track hands on; a Kotlin function type that returns Unit
        // needs the explicit return from Java.
        WebViewUtilKt.track(activity.webViewFragment.getWebView(), activity, "test", () -> {
            done.incrementAndGet();
            return kotlin.Unit.INSTANCE;
        });
        // the analytics logger tracks the page on its own thread, then hands on on the UI thread
        for (int i = 0; i < 200 && done.get() == 0; i++) {
            // Polls up to 200 times with 10 ms sleeps, about 2 seconds, idling main each time;
            // exactly one hand-on is expected.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, done.get());
    }

    @Test
    public void aDestroyedWebViewPutBackIntoALayoutIsMeasuredWithoutACrash() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        AbuWebView webView = new AbuWebView(activity);
        frame.addView(webView);
        webView.destroy(); // takes it out of the layout
        // Adding it back and measuring must not throw, and the frame must still report its exact
        // width of 300.
        frame.addView(webView);

        frame.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        assertEquals(300, frame.getMeasuredWidth());
    }

    @Test
    public void aWebViewNotInAWindowHasNoHandler() {
        AbuWebView webView = new AbuWebView(Robolectric.buildActivity(Activity.class).setup().get());
        // A web view that is not attached to a window must report a null handler.
        assertNull(webView.getHandler());
    }
}
