/*
 * Turns OM ad lifecycle callbacks into player analytics events. Ad delivery, quartile progress and
 * completion go through sendEvent. It combines each call's parameters with ad state kept in the
 * event creator: the duration from onStart, the view from registerAdView and the creator's
 * position. Buffering, volume changes and an unfinished ad are logged as events of their own, and
 * the remaining callbacks do nothing.
 */
package com.dratemex.mobile.client.android.om;

import android.graphics.Rect;
import android.view.View;

import com.iab.omid.library.verizonmedia.adsession.video.PlayerState;
import com.iab.omid.library.verizonmedia.adsession.video.Position;
import com.dratemex.mobile.client.android.analytics.OMStickyParameters;
import com.dratemex.mobile.client.android.analytics.events.player.EventSourceType;
import com.dratemex.mobile.client.android.analytics.events.player.OMAdTelemetryEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VideoIncompleteEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VideoStalledEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VolumeChangedEventForOMEvent;
import com.dratemex.mobile.client.android.mediaitemprovider.data.OMCustomReferenceData;
import com.dratemex.mobile.client.android.mediaitemprovider.data.OathAdAnalytics;
import com.dratemex.mobile.client.android.player.VDMSPlayer;

import java.util.HashMap;
import java.util.Map;

public class OMEventPublisherToBATS implements OMEventPublisher {
    /**
     * Set by onComplete so that onFinish can tell whether the ad ran to the end; nothing in this
     * class clears it.
     */
    public boolean complete;

    public final VDMSPlayer player;

    public OMTelemetryEventCreator eventCreator;

    public OMEventPublisherToBATS(OMCustomReferenceData customReferenceData, VDMSPlayer player, OMEventPublisherToOM publisherToOM) {
        this.eventCreator = new OMTelemetryEventCreator(customReferenceData, player, publisherToOM);
        this.player = player;
    }

    /**
     * Requires the creator to hold a view from registerAdView and a position, because both are
     * dereferenced here. The event name is written into the caller's map, and the creator keeps
     * the sticky parameters, the map and the last event built.
     */
    public final void sendEvent(String omEventName, Map<String, Object> params) {
        params.put(OathAdAnalytics.OM_KEY_EVENT.toString(), omEventName);
        OMStickyParameters stickyParameters = eventCreator.stickyParameters = eventCreator.buildStickyParameters();
        eventCreator.extraParameters = params;
        // Fills the creator's static rectangle with the part of the ad view that is visible within
        // the view's own bounds.
        Rect visibleRect = OMTelemetryEventCreator.visibleRect;
        eventCreator.adView.getLocalVisibleRect(visibleRect);
        // The float duration is truncated, so 15.9 becomes 15. The visible fraction is rounded to
        // two places: 540 visible of 720 gives 0.75, and 333 of 1000 gives 0.33. A zero-height
        // view gives 0/0, which is NaN, and Math.round turns that into 0.
        OMAdTelemetryEvent adEvent = eventCreator.adEvent = new OMAdTelemetryEvent(
                (int) eventCreator.adDuration,
                params,
                eventCreator.referenceData, eventCreator.position.toString(),
                Math.round((float) visibleRect.height() / eventCreator.adView.getHeight() * 100.0) / 100.0,
                stickyParameters);
        eventCreator.player.logEvent(adEvent);
    }

    @Override
    public void impressionOccurred() {
        Map<String, Object> paramsMap = new HashMap<>();
        sendEvent(OathAdAnalytics.AD_DELIVER.toString(), paramsMap);
    }

    @Override
    public void onBufferFinish(long playerMediaTime,long playerState, long bufferingStartedMediaTime) {
        // Reports the media time when buffering started and the current media time, together with
        // the player state.
        VideoStalledEvent videoStallEvent = new VideoStalledEvent(
                bufferingStartedMediaTime, playerMediaTime, playerState, EventSourceType.OM_AD_SRC);
        player.logEvent(videoStallEvent);
    }

    @Override
    public void setOMException(Throwable omException) {

    }

    @Override
    public void clearOmException() {

    }

    @Override
    public void registerAdView(View adView) {
        eventCreator.setAdView(adView);
    }

    /**
     * Values sent as the quartile parameter by the first quartile, midpoint and third quartile
     * callbacks, in that index order.
     */
    public static final String[] quartiles = new String[]{"25", "50", "75"};

    @Override
    public void onComplete() {
        Map<String, Object> paramsMap = new HashMap<>();
        complete = true;
        sendEvent(OathAdAnalytics.AD_COMP.toString(), paramsMap);
    }

    @Override
    public void onFinish() {
        // An incomplete event is logged only when onComplete has not run and the player still has
        // a media item; its numeric argument is 0.
        if (!complete && player.getCurrentMediaItem() != null) {
            VideoIncompleteEvent incompleteEvent = new VideoIncompleteEvent(player.getCurrentMediaItem(), player.getCurrentBreakItem(), 0, EventSourceType.OM_AD_SRC);
            player.logEvent(incompleteEvent);
        }
    }

    @Override
    public void onBufferStart() {

    }

    @Override
    public void onFirstQuartile() {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put(OathAdAnalytics.QUARTILE.toString(), quartiles[0]);
        sendEvent(OathAdAnalytics.AD_PROG.toString(), paramsMap);
    }
    @Override
    public void onNonSkippableAdLoaded(boolean isWithFinalSlate, Position position) {

    }

    @Override
    public void createSession() {

    }

    @Override
    public void onAddFriendlyObstruction(View view) {

    }

    @Override
    public void onMidpoint() {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put(OathAdAnalytics.QUARTILE.toString(), quartiles[1]);
        sendEvent(OathAdAnalytics.AD_PROG.toString(), paramsMap);

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onPlayerStateChanged(PlayerState state) {

    }

    @Override
    public void onRemoveAllFriendlyObstructions() {

    }

    @Override
    public void onRemoveFriendlyObstruction(View view) {

    }

    @Override
    public void onResumed() {

    }

    @Override
    public void onStart(float duration, float playerAudioLevel) {
        // Stored for later sendEvent calls; events sent before onStart report a duration of 0.
        eventCreator.setAdDuration(duration);
    }

    @Override
    public void onThirdQuartile() {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put(OathAdAnalytics.QUARTILE.toString(), quartiles[2]);
        sendEvent(OathAdAnalytics.AD_PROG.toString(), paramsMap);
    }

    @Override
    public void onVolumeChanged(float previous, float current) {
        // Stamped with the player's current position in milliseconds.
        VolumeChangedEventForOMEvent volumeChangedEvent = new VolumeChangedEventForOMEvent(
                player.getCurrentPositionMs(), previous, current, EventSourceType.OM_AD_SRC);
        player.logEvent(volumeChangedEvent);
    }
}
