/*
 * Checks the video SDK's screens under Robolectric, building each activity through its lifecycle
 * with Robolectric.buildActivity(...).setup() and then inspecting views, started activities or
 * telemetry. The player tests start the SDK, register an inline PlayerView with
 * PlayerRepository.INSTANCE and take its VDMSPlayer. That player is then handed to the full-screen
 * activity or to HostInterfaceWeb. The annotation tests wire an AnnotationPublisherImpl over a
 * VideoAnnotationWebview on a plain host activity. They check which page loads, and when
 * activities start or finish. Web views are checked through their shadows' last loaded URL.
 */
package com.dratemex.mobile.client.android.unifiedplayer.ui;

import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.state.AnnotationClickableState;
import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.state.AnnotationPublisherImpl;
import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.state.AnnotationHandlerStateFactory;
import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.webview.FullScreenWebViewActivity;
import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.webview.HostInterfaceWeb;
import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.webview.VideoAnnotationWebview;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent;
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEventType;
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationErrorEvent;
import com.dratemex.mobile.client.android.nielsen.ui.NielsenOptOutWebViewActivity;
import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.analytics.TelemetryListener;
import com.dratemex.mobile.client.android.player.ui.PlayerRepository;
import com.dratemex.mobile.client.android.player.ui.PlayerView;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.yvideosdk.YVideoSdkStartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The video SDK's screens: full-screen video takes over the inline player; the Nielsen opt-out page. */
@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {

    @Test
    public void fullScreenVideoShowsTheInlinePlayer() throws Exception {
        YVideoSdkStartTest.startSdk();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerView inline = new PlayerView(host);
        PlayerRepository.INSTANCE.register(inline, null, Collections.emptyList());
        VDMSPlayer player = inline.getPlayer();

        // The intent carries this exact player, and the full-screen screen must reuse that
        // instance rather than build its own, which the assertSame below checks.
        Intent intent = UnifiedFullScreenVideoActivity.Companion.create(host, player);
        UnifiedFullScreenVideoActivity screen =
                Robolectric.buildActivity(UnifiedFullScreenVideoActivity.class, intent).setup().get();

        PlayerView full = screen.findViewById(R.id.simple_arrowplayer_view);
        // Without this check, a null player on both sides would still pass the assertSame below.
        assertNotNull(player);
        assertSame(player, full.getPlayer());
    }

    @Test
    public void nielsenOptOutLoadsTheGivenPageAndNothingWithoutOne() {
        // The extra key "OptOutUrl" must match the one the activity reads; with no extra at all
        // the activity loads nothing, as the second half of this test checks.
        String url = "http://localhost/optout";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NielsenOptOutWebViewActivity.class)
                .putExtra("OptOutUrl", url);
        Activity page = Robolectric.buildActivity(NielsenOptOutWebViewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.baseWebView);
        // The shadow records the last URL handed to the web view, so this confirms the activity
        // loaded exactly the extra's value.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // Built with no intent extras: the last loaded URL must stay null, so the activity has to
        // skip loading rather than load a null or empty address.
        Activity empty = Robolectric.buildActivity(NielsenOptOutWebViewActivity.class).setup().get();
        assertNull(shadowOf((WebView) empty.findViewById(R.id.baseWebView)).getLastLoadedUrl());
    }

    @Test
    public void annotationLinkOpensFullScreenOnTheGivenPage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AnnotationPublisherImpl publisher = new AnnotationPublisherImpl(new VideoAnnotationWebview(host),
                new AnnotationHandlerStateFactory());
        String url = "http://localhost/annotation";
        Activity page = Robolectric.buildActivity(FullScreenWebViewActivity.class,
                FullScreenWebViewActivity.create(host, url, publisher)).setup().get();
        // The web view is found as the first child of the content frame, so this lookup depends on
        // the activity setting it as its root content view.
        WebView web = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    /** The page's web view is built on the activity, whose window its drop-downs and dialogs need. */
    @Test
    public void annotationPageWebViewIsBuiltOnItsActivity() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AnnotationPublisherImpl publisher = new AnnotationPublisherImpl(new VideoAnnotationWebview(host),
                new AnnotationHandlerStateFactory());
        Activity page = Robolectric.buildActivity(FullScreenWebViewActivity.class,
                FullScreenWebViewActivity.create(host, "http://localhost/annotation", publisher)).setup().get();
        WebView web = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertSame(page, web.getContext());
    }

    @Test
    public void annotationLinkOpensOnceAndNotAgainOnAnUpdate() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AnnotationClickableState state = new AnnotationClickableState(new AnnotationPublisherImpl(
                new VideoAnnotationWebview(host), new AnnotationHandlerStateFactory()));
        // An openUrl action inside the payload starts an activity from the host;
        // getNextStartedActivity also removes it from the shadow's queue, so the later null check
        // sees only starts made after this one.
        state.onPostMessage("{\"payload\":{\"action\":\"openUrl\",\"data\":\"http://localhost/annotation\"}}");
        assertNotNull(shadowOf(host).getNextStartedActivity());
        // A uiUpdated message carries no URL and must not start a second page.
        state.onPostMessage("{\"method\":\"uiUpdated\"}");
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void annotationPageWithoutItsPublisherClosesInsteadOfCrashing() {
        // Clearing the publisher held on the companion leaves the page with a URL but no
        // publisher, and the activity is expected to finish during setup instead of throwing.
        FullScreenWebViewActivity.Companion.setAnnotationPublisherImpl(null);
        // This intent comes from the one-argument factory plus an OPEN_URL extra, so the URL is
        // present and only the publisher is missing.
        Intent intent = FullScreenWebViewActivity.Companion.create(RuntimeEnvironment.getApplication())
                .putExtra(FullScreenWebViewActivity.OPEN_URL, "http://localhost/annotation");
        Activity page = Robolectric.buildActivity(FullScreenWebViewActivity.class, intent).setup().get();
        assertTrue(page.isFinishing());
    }

    @Test
    public void annotationErrorIsReportedAsAnError() throws Exception {
        YVideoSdkStartTest.startSdk();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerView inline = new PlayerView(host);
        PlayerRepository.INSTANCE.register(inline, null, Collections.emptyList());
        VDMSPlayer player = inline.getPlayer();
        List<String> errorTypes = new ArrayList<>();
        // Only VideoAnnotationErrorEvent instances are recorded, so other telemetry the player
        // emits does not change the count.
        player.addTelemetryListener(new TelemetryListener() {
            @Override
            public void onEvent(TelemetryEvent event) {
                if (event instanceof VideoAnnotationErrorEvent) {
                    errorTypes.add(event.type());
                }
            }
        });
        AnnotationPublisherImpl publisher = new AnnotationPublisherImpl(new VideoAnnotationWebview(host),
                new AnnotationHandlerStateFactory());
        publisher.setSapiMediaItem(new SapiMediaItem());

        // Null arguments to postMessage are the failing input; idling the main looper afterwards
        // lets any event posted there reach the listener before the count is checked.
        new HostInterfaceWeb(player, publisher).postMessage(null, null);
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one error is expected, and its type string must parse back to
        // VIDEO_ANNOTATION_ERROR_EVENT through TelemetryEventType.fromString.
        assertEquals(1, errorTypes.size());
        assertEquals(TelemetryEventType.VIDEO_ANNOTATION_ERROR_EVENT, TelemetryEventType.fromString(errorTypes.get(0)));
    }
}
