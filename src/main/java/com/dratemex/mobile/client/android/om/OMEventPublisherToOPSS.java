/*
 * Writes one debug event to the player for each OM callback, carrying the callback's name with any
 * exception attached through setOMException appended to it. When a multiplexer drives this
 * publisher, the attached exception is the failure of the first publisher in the same call.
 */
package com.dratemex.mobile.client.android.om;

import android.view.View;

import com.iab.omid.library.verizonmedia.adsession.video.PlayerState;
import com.iab.omid.library.verizonmedia.adsession.video.Position;
import com.dratemex.mobile.client.android.analytics.events.player.OPSSDebugEventOM;
import com.dratemex.mobile.client.android.mediaitemprovider.data.OMCustomReferenceData;
import com.dratemex.mobile.client.android.player.VDMSPlayer;

public class OMEventPublisherToOPSS implements OMEventPublisher {

    public final OMCustomReferenceData customReferenceData;
    public final VDMSPlayer player;
    /**
     * Starts as a ClassCastException, so events forwarded before the first clearOmException carry
     * that exception's text.
     */
    public Throwable omException;
    /**
     * A single debug event, built at construction, is updated and logged for every callback.
     */
    public OPSSDebugEventOM debugEvent;

     public OMEventPublisherToOPSS(OMCustomReferenceData customReferenceData, VDMSPlayer player) {
         this.customReferenceData = customReferenceData;
         this.player = player;
         this.omException = new ClassCastException();
         this.debugEvent = new OPSSDebugEventOM(customReferenceData);
    }

    public final void forwardEvent(String textToForward) {
        // With no exception the name is sent as it is; otherwise the exception's toString follows
        // it directly, with no separator.
        debugEvent.setTextToForward(textToForward + (omException == null ? "" : omException.toString()));
        player.logEvent(debugEvent);
    }

    @Override
    public void setOMException(Throwable omException) {
        this.omException = omException;
    }

    @Override
    public void clearOmException() {
        this.omException = null;
    }

    @Override
    public void createSession() {
        forwardEvent("createSession");
    }

    @Override
    public void registerAdView(View adView) {
        forwardEvent("registerAdView");
    }

    @Override
    public void impressionOccurred() {
        forwardEvent("impressionOccurred");
    }

    @Override
    public void onVolumeChanged(float previous, float current) {
        forwardEvent("onVolumeChanged");
    }

    @Override
    public void onStart(float videoDuration, float videoPlayerVolume) {
        // For example, duration 15.0 and level 1.0 give "onStart{duration=15.0
        // playerAudioLevel=1.0}".
        forwardEvent("onStart{duration=" + videoDuration + " playerAudioLevel=" + videoPlayerVolume + "}");
    }

    @Override
    public void onFinish() {
        // Unlike the other names, this text ends with a newline.
        forwardEvent("onFinish\n");
    }

    @Override
    public void onMidpoint() {
        forwardEvent("onMidPoint");
    }

    @Override
    public void onComplete() {
        forwardEvent("onComplete");
    }

    @Override
    public void onFirstQuartile() {
        forwardEvent("onFirstQuartile");
    }

    @Override
    public void onThirdQuartile() {
        forwardEvent("onThirdQuartile");
    }

    @Override
    public void onPlayerStateChanged(PlayerState playerState) {
        forwardEvent("onPlayerStateChanged");
    }

    @Override
    public void onPaused() {
        forwardEvent("onPaused");
    }

    @Override
    public void onResumed() {
        forwardEvent("onResumed");
    }

    @Override
    public void onBufferStart() {
        forwardEvent("onBufferStart");
    }

    @Override
    public void onBufferFinish(long playerMediaTime,long playerState, long bufferingStartedMediaTime) {
        forwardEvent("onBufferFinish");
    }

    @Override
    public void onAddFriendlyObstruction(View view) {
        forwardEvent("onAddFriendlyObstruction");
    }

    @Override
    public void onRemoveAllFriendlyObstructions() {
        forwardEvent("onRemoveAllFriendlyObstructions");
    }

    @Override
    public void onRemoveFriendlyObstruction(View view) {
        forwardEvent("onRemoveFriendlyObstruction");
    }

    /**
     * This callback forwards nothing.
     */
    @Override
    public void onNonSkippableAdLoaded(boolean isWithFinalSlate, Position position) {

    }

}
