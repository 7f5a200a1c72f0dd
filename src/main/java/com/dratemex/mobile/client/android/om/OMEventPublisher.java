/*
 * Lists the steps of one measured ad as calls: creating a session, registering the view, the
 * impression, playback quartiles and state, buffering, volume, and friendly obstructions. It also
 * holds a slot for a parked exception. In ClientSideOmEventPublisher, nothing but createSession
 * takes effect until a session exists.
 */
package com.dratemex.mobile.client.android.om;

import android.view.View;

import com.iab.omid.library.verizonmedia.adsession.video.InteractionType;
import com.iab.omid.library.verizonmedia.adsession.video.PlayerState;
import com.iab.omid.library.verizonmedia.adsession.video.Position;

/**
 * Receives the steps of one measured ad: session, impression, video events and view changes.
 */
public interface OMEventPublisher {

    void setOMException(Throwable omException);

    void clearOmException();

    void createSession();

    void registerAdView(View adView);

    void impressionOccurred();

    void onVolumeChanged(float previous, float current);

    void onStart(float videoDuration, float videoPlayerVolume);

    void onFinish();

    void onMidpoint();

    void onComplete();

    void onFirstQuartile();

    void onThirdQuartile();

    void onPlayerStateChanged(PlayerState playerState);

    void onPaused();

    void onResumed();

    void onBufferStart();

    void onBufferFinish(long playerMediaTime, long playerState, long bufferingStartedMediaTime);

    void onAddFriendlyObstruction(View view);

    void onRemoveAllFriendlyObstructions();

    void onRemoveFriendlyObstruction(View view);

    void onNonSkippableAdLoaded(boolean isWithFinalSlate, Position position);

    /**
     * The only method with a default, and that default does nothing, so an implementer may leave
     * user interactions unhandled.
     */
    default void adUserInteraction(InteractionType interactionType) {
    }
}
