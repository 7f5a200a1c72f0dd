package com.dratemex.mobile.client.android.player.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.VDMSPlayerStateSnapshot;
import com.dratemex.mobile.client.android.player.ui.behaviors.FragmentSupportingBehavior;
import com.dratemex.mobile.client.android.player.ui.util.WeakCopyOnWriteList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.OverridingMethodsMustInvokeSuper;

/**
 * This class provides a skeletal implementation of a specific PlayerView instances. A Behavior instance
 * can be thought as a specific platform backend for that particular instance. So for example:
 *
 * AppExampleBehavior extends PlayerViewEngineBehavior
 *
 * then: playerView.behavior = new AppExampleBehavior((PlayerView) this);
 *
 * Users should be able to register Listeners using the playerView instance. Any behaviors that should be
 * graceful enough to support multiple registered {@link com.dratemex.mobile.client.android.player.listeners.PlaybackEventListener} or similar
 * should be handled in this class as not to unnecessarily "step on toes". A possibility maybe to
 * expose one of these engine interfaces onto PlayerView and a registerListener method.
 */
public class PlayerViewBehavior implements FragmentSupportingBehavior {
    private static final String TAG = "PlayerViewBehavior";

    /**
     * All behaviors share the one repository instance, so its maps reflect every PlayerView in the
     * app.
     */
    @NonNull
    private final PlayerRepository playerRepository = PlayerRepository.INSTANCE;

    @NonNull
    public final PlayerView playerView;

    /**
     * Held weakly so this behavior does not keep a fragment alive.
     */
    @Nullable
    public WeakReference<Fragment> fragmentRef = null;

    public PlayerViewBehavior(PlayerView playerView,
                              AttributeSet attrs,
                              @Nullable WeakReference<Fragment> fragmentRef) {
        this.playerView = playerView;
        this.fragmentRef = fragmentRef;
    }

    public PlayerViewBehavior(PlayerView playerView, AttributeSet attrs) {
        this(playerView, attrs, null);
    }

    @Nullable
    private VDMSPlayer vdmsPlayer;

    /**
     * Hook for clearing media; does nothing by default.
     */
    public void clearMedia() {

    }

    public void setMedia(ArrayList<MediaItem> mediaItems) {

    }

    /**
     * If there is a currently loaded player which was saved, this method will return the saved state snapshot.
     * @return the player state snapshot for the current player in this PlayerView
     */
    @Nullable
    public VDMSPlayerStateSnapshot getSaveState() {
        // The default has no saved snapshot; subclasses that cache state override this.
        return null;
    }

    public void restoreSaveState(VDMSPlayerStateSnapshot stateSnapshot) {

    }


    /**
     * Does nothing but log while no player is bound. The repository cache is updated with the
     * current playlist before the player appends the new items, and addedMediaSources() runs last.
     */
    void addMediaSources(@NonNull List<MediaItem> mediaItems) {
        if (vdmsPlayer == null) {
            Log.w(TAG, "Could not appendMediaItemToPlaylist because player == null");
            return;
        }
        List<MediaItem> currentMediaItems = vdmsPlayer.getAllMediaItems();
        playerRepository.addMediaSources(mediaItems, playerView, currentMediaItems, currentMediaItems);
        vdmsPlayer.addMediaSources(mediaItems);
        addedMediaSources(mediaItems);
    }

    /**
     * override to handle after mediaItems added...
     * @param mediaItems
     */
    public void addedMediaSources(@NonNull List<MediaItem> mediaItems) {

    }


    public void setPlayerId(String playerId) {

    }

    /**
     * Overrides must call super: this field is the player that addMediaSources() uses, and null
     * unbinds it.
     */
    @OverridingMethodsMustInvokeSuper
    public void bind(@Nullable VDMSPlayer player) {
        vdmsPlayer = player;
    }

    @Override
    public void setFragmentRef(@Nullable WeakReference<Fragment> fragmentRef) {
        this.fragmentRef = fragmentRef;
    }


    public void recreatePlayer() {

    }

    @Override
    public void fragmentResumed(){

    }

    @Override
    public void fragmentPaused(){

    }


    public void onAttachedToWindow() {

    }

    public void onDetachedFromWindow() {
    }


    public void onRestoreInstanceState(Bundle savedState) {

    }

    public void onRestoreInstanceState(Parcelable savedState) {

    }

    /**
     * The default saves no view state.
     */
    public Parcelable onSaveInstanceState() {
        return null;
    }

    /**
     * Utility for finding any references in this application to a layer in a view which
     * also happens to be in pip mode.
     *
     * @return true if there are views that are in PiP mode.
     */
    @RequiresApi(24)
    public boolean isAnyPlayerViewInPiP() {
        // Only callers on API 24 or higher may use this. It checks the views of every player the
        // repository holds, skips ids that have no view list, and stops at the first view in PiP.
        for (String id : playerRepository.playersById.keySet()) {
            WeakCopyOnWriteList<PlayerView> views = playerRepository.viewsById.get(id);

            if (views == null) {
                continue;
            }

            for (PlayerView pv : views.iteratorStrong()) {
                if (pv.isCurrentlyInPip()){
                    return true;
                }
            }
        }

        return false;
    }


}
