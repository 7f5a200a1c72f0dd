/*
 * Mirrors OM ad lifecycle callbacks onto an Open Measurement ad session. createSession must run
 * first. It gathers allowed verification scripts from the break's VAST infos, builds a native
 * session with the SDK's JavaScript service, creates the ad and video event objects and starts the
 * session. The other callbacks forward to those objects. onFinish ends the session and drops them,
 * so callbacks made before createSession or after onFinish dereference null fields.
 */
package com.dratemex.mobile.client.android.om;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.iab.omid.library.verizonmedia.adsession.AdEvents;
import com.iab.omid.library.verizonmedia.adsession.AdSession;
import com.iab.omid.library.verizonmedia.adsession.AdSessionConfiguration;
import com.iab.omid.library.verizonmedia.adsession.AdSessionContext;
import com.iab.omid.library.verizonmedia.adsession.Owner;
import com.iab.omid.library.verizonmedia.adsession.Partner;
import com.iab.omid.library.verizonmedia.adsession.VerificationScriptResource;
import com.iab.omid.library.verizonmedia.adsession.video.PlayerState;
import com.iab.omid.library.verizonmedia.adsession.video.Position;
import com.iab.omid.library.verizonmedia.adsession.video.VideoEvents;
import com.dratemex.mobile.client.android.analytics.events.player.EventSourceType;
import com.dratemex.mobile.client.android.analytics.events.player.VideoWarnEvent;
import com.dratemex.mobile.client.android.mediaitemprovider.data.LiveInStreamBreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.OMCustomReferenceData;
import com.dratemex.mobile.client.android.om.common.OMFactory;
import com.dratemex.mobile.client.android.player.VDMSPlayer;

import java.util.ArrayList;
import java.util.List;

public class OMEventPublisherToOM implements OMEventPublisher {
    public AdSession adSession;
    public AdEvents adEvents;
    public VideoEvents videoEvents;
    /**
     * Read by the telemetry creator to list verification hosts; it stays null until createSession
     * runs.
     */
    public List<VerificationScriptResource> verificationScriptResources;
    public final Partner partner;
    public final LiveInStreamBreakItem liveInStreamBreakItem;
    public final OMCustomReferenceData customReferenceData;
    public final WhiteListChecker whiteListChecker;
    public final BATSErrorLogger errorLogger;

    /**
     * Built with Handler's no-argument constructor during class initialization, so it posts to the
     * looper of whichever thread first initializes this class, and that thread must have one.
     */
    public static final PostDelayHandler HANDLER = new PostDelayHandler();
    public static class PostDelayHandler extends Handler {}

    public AdSessionContext sessionContext;
    public AdSessionConfiguration sessionConfiguration;

    public OMEventPublisherToOM(LiveInStreamBreakItem liveInStreamBreakItem,
                                Partner partner,
                                OMCustomReferenceData customReferenceData,
                                VDMSPlayer player,
                                OMFactory factory) {
        this.liveInStreamBreakItem = liveInStreamBreakItem;
        this.partner = partner;
        this.customReferenceData = customReferenceData;
        this.whiteListChecker = WhiteListChecker.getINSTANCE();
        this.errorLogger = factory.createBatsLogger(player, customReferenceData);
    }

    @Override
    public void setOMException(Throwable omException) {

    }

    @Override
    public void clearOmException() {

    }

    @Override
    public void createSession() {
        // Assigned to the field and to a local at once, because the lambda below can capture only
        // an effectively final local.
        List<VerificationScriptResource> resources = verificationScriptResources = new ArrayList<>();
        // Each VAST info contributes only the resources the shared whitelist checker returns for
        // it, appended in visit order.
        liveInStreamBreakItem.visitVastInfos(vastInfo -> resources.addAll(whiteListChecker.getVerificationScriptResources(vastInfo)));
        // When nothing was gathered, no session objects are created; the exception message carries
        // the reference data and the raw payload.
        if (verificationScriptResources.isEmpty()) {
            throw new EmptyVerificationScriptResourcesException("customReferenceData=" + customReferenceData + " json=" + liveInStreamBreakItem.getJsonCdataPayload());
        }
        sessionContext = AdSessionContext.createNativeAdSessionContext(
                partner, OMSDK.getINSTANCE().getOmidJsServiceContent(), verificationScriptResources, customReferenceData.asOMString());

        sessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(Owner.NATIVE, Owner.NATIVE, false);

        adSession = AdSession.createAdSession(sessionConfiguration, sessionContext);
        // The event objects are created from the session before start is called.
        adEvents = AdEvents.createAdEvents(adSession);
        videoEvents = VideoEvents.createVideoEvents(adSession);
        adSession.start();

        // After a successful start, a STARTED_SESSION warning listing the reference data and
        // resources is sent when the logger has a player.
        if (errorLogger.player != null) {
            VideoWarnEvent warnEvent = new VideoWarnEvent(
                    OMBatsErrorUtil.OM_WARN_CODE.toString(),
                    OMBatsErrorUtil.STARTED_SESSION.toString() + " customReferenceData: " + customReferenceData
                            + " verificationScriptResources : " + verificationScriptResources,
                    EventSourceType.OM_AD_SRC,
                    errorLogger.eventCreator.buildStickyParameters());
            errorLogger.player.logEvent(warnEvent);
        }
    }

    @Override
    public void registerAdView(View adView) {
        adSession.registerAdView(adView);
    }

    @Override
    public void impressionOccurred() {
        adEvents.impressionOccurred();
    }

    @Override
    public void onVolumeChanged(float previous, float current) {
        // OM receives only the new volume; the previous one is dropped.
        videoEvents.volumeChange(current);
    }

    @Override
    public void onStart(float videoDuration, float videoPlayerVolume) {
        videoEvents.start(videoDuration, videoPlayerVolume);
    }

    @Override
    public void onFinish() {
        // The session is finished before the references are dropped, and sessionContext is kept
        // until its web view has been read.
        adSession.finish();
        videoEvents = null;
        adSession = null;

        sessionConfiguration = null;
        adEvents = null;
        // The runnable holds the web view through the 1000 ms delay, so it stays reachable after
        // the session ends; when it runs, it only writes a debug log.
        OMEventPublisherToOM.KeepWebViewFor1SecondRunnable webViewCloser = new OMEventPublisherToOM.KeepWebViewFor1SecondRunnable(sessionContext.getWebView());
        HANDLER.postDelayed(webViewCloser, 1000);
        sessionContext = null;
    }

    @Override
    public void onMidpoint() {
        videoEvents.midpoint();
    }

    @Override
    public void onComplete() {
        videoEvents.complete();
    }

    @Override
    public void onFirstQuartile() {
        videoEvents.firstQuartile();
    }

    @Override
    public void onThirdQuartile() {
        videoEvents.thirdQuartile();
    }

    @Override
    public void onPlayerStateChanged(PlayerState playerState) {
        videoEvents.playerStateChange(playerState);
    }

    @Override
    public void onPaused() {
        videoEvents.pause();
    }

    @Override
    public void onResumed() {
        videoEvents.resume();
    }

    @Override
    public void onBufferStart() {
        videoEvents.bufferStart();
    }

    @Override
    public void onBufferFinish(long playerMediaTime,long playerState, long bufferingStartedMediaTime) {
        // The timing arguments are not passed on to OM.
        videoEvents.bufferFinish();
    }

    @Override
    public void onAddFriendlyObstruction(View view) {
        adSession.addFriendlyObstruction(view);
    }

    @Override
    public void onRemoveAllFriendlyObstructions() {
        adSession.removeAllFriendlyObstructions();
    }

    @Override
    public void onRemoveFriendlyObstruction(View view) {
        adSession.removeFriendlyObstruction(view);
    }

    @Override
    public void onNonSkippableAdLoaded(boolean isWithFinalSlate, Position position) {

    }

    // holds a reference to the session's web view until the delayed run
    public static class KeepWebViewFor1SecondRunnable implements Runnable {

        public final WebView webView;

        public KeepWebViewFor1SecondRunnable(WebView webView) {
            this.webView = webView;
        }

        @Override
        public void run() {
            Log.d("OMEventPublisherToOM", "KeepWebViewFor1SecondRunnable has run");
        }
    }
}
