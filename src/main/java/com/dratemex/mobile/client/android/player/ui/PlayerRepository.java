/*
 * A process-wide singleton that keeps VDMSPlayer instances keyed by player id, so PlayerViews that
 * come and go with activities and fragments can share and reuse one player. register finds the id
 * through the PlayerStateCache, then binds either an existing player or a newly created one and
 * records the view in viewsById. unregister unbinds the view and hands the player to another live
 * view if one exists. Otherwise it saves a state snapshot and posts a delayed release on the main
 * looper, which a later register for the same id cancels. createPlayer and destroyPlayer pair up a
 * playback listener that pauses other players when concurrent playback is off.
 */
package com.dratemex.mobile.client.android.player.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.SafeRunnable;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.VDMSPlayerFactory;
import com.dratemex.mobile.client.android.player.VDMSPlayerStateSnapshot;
import com.dratemex.mobile.client.android.player.listeners.PlaybackEventListener;
import com.dratemex.mobile.client.android.player.ui.util.ActivityUtil;
import com.dratemex.mobile.client.android.player.ui.util.WeakCopyOnWriteList;
import com.dratemex.mobile.client.android.player.ui.widget.PlayerStateCache;
import com.valsatec.mobile.client.android.behaveg.VDMSPlayerExtent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * This repo is all about enabling easy reusage and sharing of {@link VDMSPlayer} instances across
 * the activity/fragment life cycle.
 */
public class PlayerRepository {
    private static final String TAG = "PlayerRepository";
    public static final PlayerRepository INSTANCE = new PlayerRepository();

    /**
     * Delayed release tasks are posted here, so they run on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Player id to live player; the concurrent-playback checks only see players held here.
     */
    public final Map<String, VDMSPlayer> playersById = new HashMap<>();
    /**
     * Player id to the views registered for it; views are added with addStrong and read with
     * iteratorStrong.
     */
    public final Map<String, WeakCopyOnWriteList<PlayerView>> viewsById = new HashMap<>();
    /**
     * Player id to its pending release task; an entry means a release is scheduled and not yet
     * cancelled.
     */
    public final Map<String, SafeRunnable> releaseRunnables = new HashMap<>();
    /**
     * Keeps the listener added in createPlayer, so destroyPlayer can remove that exact instance.
     */
    public final Map<VDMSPlayer, PlaybackEventListener> playbackListeners = new HashMap<>();
    public boolean concurrentPlaybackAllowed = false;

    /**
     * With 200 ms, a view that registers the same id within 200 ms of the last unregister keeps
     * the same player instead of getting a restored one.
     */
    public long releaseDelay = 200L; // amount of time to wait after last unregister before releasing a player
    public @Nullable PlayerConfigFactory playerConfigFactory = null;
    public OkHttpClient okHttpClient = null;

    public PlayerStateCache stateCache;

    public interface PlayerConfigFactory {

        @AnyThread
        void onConfigurePlayer(@NonNull VDMSPlayer player, @NonNull PlayerView playerView);

    }

    public void addMediaSources(@NonNull List<MediaItem> mediaItems, @NonNull PlayerView pv, @NonNull List<MediaItem> replacements, @NonNull List index) {
        getStateCache(pv.getContext()).addMediaSources(mediaItems, pv, replacements, index);
    }

    public final @NonNull VDMSPlayer createPlayer(@NonNull final PlayerView pv, final List<MediaItem> mediaItems, @Nullable final VDMSPlayerStateSnapshot playerState) {
        Log.v(TAG, "Creating vdmsplayer");
        // Uses the shared OkHttpClient when one has been set; both paths use the application
        // context, so the player does not hold the view's activity.
        VDMSPlayer player = okHttpClient == null ?
                VDMSPlayerFactory.newVDMSPlayer(pv.getContext().getApplicationContext()) :
                VDMSPlayerFactory.newVDMSPlayer(pv.getContext().getApplicationContext(), okHttpClient);

        if (playerConfigFactory != null) {
            playerConfigFactory.onConfigurePlayer(player, pv);
        }

        // A freshly created player normally has no entry yet; the check keeps the listener to one
        // per player.
        if (!playbackListeners.containsKey(player)) {
            final VDMSPlayer capturedPlayer = player;

            PlaybackEventListener playbackListener = new PlaybackEventListener.Base() {
                @Override
                public void onPlaying() {
                    super.onPlaying();
                    // The flag is read when the callback fires, so a later
                    // setAllowConcurrentVideoPlayback call also affects players that already
                    // exist.
                    if (!PlayerRepository.this.concurrentPlaybackAllowed) {
                        enforceOnlyPlayerPlaying(capturedPlayer);
                    }
                }
            };

            playbackListeners.put(player, playbackListener);
            player.addPlaybackEventListener(playbackListener);
        }

        // A snapshot takes precedence: when restoring, mediaItems is not passed to the player.
        if (playerState != null) {
            player.restorePlayerState(playerState);
        } else {
            player.setSource(mediaItems);
        }

        // The extent is constructed with the player and not kept by the repository.
        new VDMSPlayerExtent(player);

        return player;
    }

    public final void destroyPlayer(@NonNull VDMSPlayer player) {
        // Only removes the listener and releases the player; callers take it out of playersById
        // themselves.
        if (playbackListeners.containsKey(player)) {
            player.removePlaybackEventListener(playbackListeners.remove(player));
        }

        Log.v(TAG, "destroying " + player);
        player.release();
    }

    public final PlayerStateCache getStateCache(Context context) {
        // Created once from the first context passed in; contexts passed on later calls are not
        // used.
        if (stateCache == null) {
            stateCache = PlayerStateCache.get(context);
        }
        return stateCache;
    }

    public void cache(@NonNull PlayerView pv, @NonNull List<MediaItem> items, List index) {
        getStateCache(pv.getContext()).cache(pv, items, index);
    }

    /**
     * Releases a player immediately.
     */
    public void destroyPlayerById(String playerId) {
        // Removed from the map before release, so the concurrent-playback checks never iterate a
        // released player.
        VDMSPlayer player = playersById.remove(playerId);

        if (player != null) {
            destroyPlayer(player);
        }
    }

    public void enforceOnlyPlayerPlaying(VDMSPlayer playerToStopOtherInstances) {
        // Other players are paused only when at least one of them is playing; the given player is
        // then started if its engine is not already in the playing state.
        if (isAnyoneElsePlaying(playerToStopOtherInstances)) {
            for (VDMSPlayer player : playersById.values()) {
                if (player != playerToStopOtherInstances) {
                    player.pause();
                }
            }
        }

        if (!playerToStopOtherInstances.getEngineState().inPlayingState()) {
            playerToStopOtherInstances.play();
        }
    }

    public @Nullable VDMSPlayer getPlayerById(String playerId) {
        return playersById.get(playerId);
    }

    /**
     * (Helper) Tells whether an id has been saved for a given player before.
     */
    public boolean hasLoaded(PlayerView view, List<MediaItem> mediaItems) {
        // True when the cache holds a non-empty player id for this view and item list.
        return !TextUtils.isEmpty(getStateCache(view.getContext()).getPlayerId(view, mediaItems));
    }

    public boolean isAnyoneElsePlaying(VDMSPlayer player) {
        for (VDMSPlayer otherPlayer : playersById.values()) {
            if (otherPlayer != player && otherPlayer.getEngineState().inPlayingState()) {
                return true;
            }
        }

        return false;
    }

    public boolean isConcurrentVideoPlaybackAllowed() {
        return concurrentPlaybackAllowed;
    }

    /**
     * Preloads the associated media sources for later playback.
     */
    public void preload(PlayerView view, String savedPlayerId, List<MediaItem> mediaItems) {
        VDMSPlayerStateSnapshot snapshot;
        // An explicit saved id wins over the lookup by view and items.
        if (!TextUtils.isEmpty(savedPlayerId)) {
            snapshot = getStateCache(view.getContext()).get(savedPlayerId);
        } else {
            snapshot = getStateCache(view.getContext()).get(view, mediaItems);
        }

        MediaItem mediaItem = null;
        // With no snapshot and items [A, B], A is preloaded; with no snapshot and an empty list,
        // preload receives null.
        if (snapshot != null) {
            mediaItem = snapshot.getCurrentMediaItem();
        } else if (!mediaItems.isEmpty()) {
            mediaItem = mediaItems.get(0);
        }

        view.preload(mediaItem);
    }

    public void recreatePlayer(PlayerView pv) {
        VDMSPlayer oldPlayer = pv.getPlayer();
        if (oldPlayer == null) {
            return;
        }

        // Unbind the player before releasing it.
        pv.bind(null);

        // The snapshot must be taken before destroyPlayer releases the old player.
        VDMSPlayerStateSnapshot snapshot = oldPlayer.getPlayerState();

        destroyPlayer(oldPlayer);

        // The new player is restored from the snapshot, so it resumes the old player's media and
        // state.
        VDMSPlayer newPlayer = createPlayer(pv, snapshot.getMediaItems(), snapshot);

        // Stored under the old player's id, so views and cache entries keyed by that id still
        // resolve to the new player.
        playersById.put(oldPlayer.getPlayerId(), newPlayer);

        pv.bind(newPlayer);
    }

    /**
     * Associates a PlayerView instance with a player. If it the first registration for the given
     * id, available associated media sources will be preloaded for later playback.
     *
     * @param pv PlayerView instance.
     * @param savedPlayerId Id if one was known previously for the player.
     * @param mediaItems Media sources in case the player needs to be loaded.
     */
    public void register(PlayerView pv, String savedPlayerId, List<MediaItem> mediaItems) {
        Log.v(TAG, "register PlayerView=" + pv + ", SavedPlayerId=" + savedPlayerId + ", mediaItems=" + mediaItems);

        PlayerStateCache cache = getStateCache(pv.getContext());

        // If the given playerId is empty then read new one from cache, if notInCache, then it's still empty
        if (TextUtils.isEmpty(savedPlayerId)) {
            // Falls back to the id stored for this view and item list; it stays empty or null when
            // the cache has none.
            savedPlayerId = cache.getPlayerId(pv, mediaItems);
        }

        // Cancels a pending release, so a view that returns within releaseDelay reclaims the live
        // player; removing the map entry also makes the task return early if it has already been
        // dequeued.
        if (releaseRunnables.containsKey(savedPlayerId)) {
            SafeRunnable runnable = releaseRunnables.remove(savedPlayerId);
            mainHandler.removeCallbacks(runnable);
        }

        if (savedPlayerId == null || !playersById.containsKey(savedPlayerId)) {
            Log.v(TAG, "savedPlayerId== null or key not in payerIdVDMSPlayerMap...adding new player");
            // Without media items no player can be created, so the view stays unbound.
            if (mediaItems == null) {
                Log.v(TAG, "early exit as ...+ mediaItems == null");
                return;
            }

            // When an id was known, its cached snapshot, which may be null, restores the previous
            // state into the new player.
            final VDMSPlayer newVDMSPlayer = createPlayer(pv, mediaItems, savedPlayerId != null ? cache.get(savedPlayerId) : null);

            // Maps this view and item list to the new id, so a later register with an empty saved
            // id finds the same player.
            cache.storePlayerId(pv, mediaItems, newVDMSPlayer.getPlayerId()); // this allows us to get the player id for a given views/mediaitems later
            if(!viewsById.containsKey(newVDMSPlayer.getPlayerId())){
                viewsById.put(newVDMSPlayer.getPlayerId(),new WeakCopyOnWriteList<>());
            }
            Log.v(TAG, "playerIdVDMSPlayerMap.put(" + newVDMSPlayer.getPlayerId() + "," + newVDMSPlayer + ")");
            playersById.put(newVDMSPlayer.getPlayerId(), newVDMSPlayer);// store a player for out of band lookups
            viewsById.get(newVDMSPlayer.getPlayerId()).addStrong(pv); // register this specific playerView
            pv.bind(newVDMSPlayer);

        } else {
            if (playersById.containsKey(savedPlayerId)) // if the player we're interested in is already in the payerIdVDMSPlayerMap
            {
                Log.v(TAG, "playerIdVDMSPlayerMap contains savedPlayerId=" + savedPlayerId);
                if(!viewsById.containsKey(savedPlayerId)){
                    viewsById.put(savedPlayerId,new WeakCopyOnWriteList<>());
                }
                WeakCopyOnWriteList<PlayerView> viewMap = viewsById.get(savedPlayerId);
                VDMSPlayer savedPlayer = playersById.get(savedPlayerId);

                // noBind is overwritten on each pass, so after the loop it holds the PiP state of
                // the last view in the list; with views [A not in PiP, B in PiP], A is unbound,
                // noBind ends true, and pv is neither bound nor added.
                boolean noBind = false;
                for(PlayerView otherPlayerView: viewMap.iteratorStrong()){
                    noBind = otherPlayerView.isCurrentlyInPip();
                    // A view in PiP keeps its player; any other view bound to this player is
                    // unbound, and once playback has completed every non-PiP view is unbound.
                    if ((otherPlayerView.getPlayer() == savedPlayer || savedPlayer.getEngineState().inCompleteState()) && !noBind) {
                        Log.v(TAG,"savedPlayer:"+savedPlayer+"is being unbound from view:" +otherPlayerView);
                        otherPlayerView.bind(null);
                    }
                }
                // hot player
                if (!noBind) {
                    // The saved player is configured only when a config factory is set.
                    if (playerConfigFactory != null) {
                        // Lets the factory reconfigure a reused player for the new view.
                        playerConfigFactory.onConfigurePlayer(savedPlayer, pv);
                    }

                    Log.v(TAG, "Hot player!!, we're binding saved player:" + savedPlayer + " to playerView=" + pv);
                    // Binding the new view after the others were unbound moves the player to it.
                    pv.bind(savedPlayer);
                    viewMap.addStrong(pv);
                }
            }
        }
    }

    public void setAllowConcurrentVideoPlayback(boolean isConcurrentVideoAllowed) {
        this.concurrentPlaybackAllowed = isConcurrentVideoAllowed;
    }

    public void setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
    }

    public void setPlayerConfigFactory(@Nullable PlayerConfigFactory factory) {
        playerConfigFactory = factory;
    }

    /**
     * Sets an amount of time to wait after the last supporting view is unregistered before a
     * player is detached from the registered playerId and it's state cached.
     *
     * @param millis Amount in time delay.
     */
    public void setReleaseDelay(long millis) {
        releaseDelay = millis;
    }

    /**
     * Unregisters a PlayerView instance. If this playerView was the only registered view for the
     * given playerId then a delayed release on the associated player is scheduled.
     */
    public void unregister(PlayerView pv, String savedPlayerId) {
        Log.v(TAG, "unregister playerView:" + pv + "savedPlayerId: " + savedPlayerId);
        Log.v(TAG, "PlayerView:" + pv + "binding null");

        // The view is unbound even when the id has no registered views.
        pv.bind(null);

        WeakCopyOnWriteList<PlayerView> viewsForId = viewsById.get(savedPlayerId);

        if(viewsForId == null){
            Log.v(TAG, "exiting unregister");
            return;
        }
        // Dropping this view first means the loop below only sees the other views.
        viewsForId.removeStrong(pv);

        // Views whose activity is destroyed are removed; the last surviving view in iteration
        // order becomes the candidate.
        PlayerView lastBindCandidate = null;
        for (PlayerView otherPlayerView : viewsForId.iteratorStrong()) {
            Activity a = ActivityUtil.scanForActivity(otherPlayerView.getContext());
            if (a != null && a.isDestroyed()) {
                viewsForId.removeStrong(otherPlayerView);
                continue;
            }

            lastBindCandidate = otherPlayerView;
        }

        VDMSPlayer player = this.playersById.get(savedPlayerId);

        if (lastBindCandidate != null) {
            // Hands the player to the remaining view; if that view already holds it, the bind is
            // skipped.
            if (lastBindCandidate.getPlayer() != player) {
                Log.v(TAG, "PlayerView:" + pv + "binding next:" + player);
                lastBindCandidate.bind(player);
            }
        } else {
            // A completed player's state is not saved, so it will not be restored later.
            if (player != null && !player.getEngineState().inCompleteState()) {
                PlayerStateCache cache = getStateCache(pv.getContext());
                cache.save(savedPlayerId, player.getPlayerState()); // make sure a snapshot of the player state is saved
            }

            // Runs after releaseDelay and re-checks the current state instead of trusting the
            // state at unregister time.
            SafeRunnable releaseRunnable = new SafeRunnable() {
                @Override
                public void safeRun() {

                    // A missing entry means register cancelled this release in the meantime.
                    if (releaseRunnables.remove(savedPlayerId) == null) {
                        return;
                    }

                    // Taken out of the map while deciding, and put back below if the player is
                    // kept.
                    WeakCopyOnWriteList<PlayerView> viewSet = viewsById.remove(savedPlayerId);
                    if (viewSet != null) {

                        // release only if no views are left
                        boolean hasNoPlayerViews = true;
                        // The loop only tests whether at least one view remains.
                        for (PlayerView playerView : viewSet.iteratorStrong()) {
                            hasNoPlayerViews = false;
                        }
                        if (hasNoPlayerViews) {
                            VDMSPlayer playerToDestroy = playersById.remove(savedPlayerId);
                            // A player that has not completed is snapshotted again just before
                            // release, capturing any progress since unregister; for a completed
                            // player the cached state for the id is removed instead.
                            if (playerToDestroy != null && !playerToDestroy.getEngineState().inCompleteState()) {
                                VDMSPlayerStateSnapshot playerStateToSave = playerToDestroy.getPlayerState();
                                getStateCache(pv.getContext()).save(savedPlayerId, playerStateToSave); // make sure a snapshot of the player state is saved
                                destroyPlayer(playerToDestroy);
                            } else {
                                // otherwise remove existing state for this id
                                getStateCache(pv.getContext()).remove(savedPlayerId);
                                if (playerToDestroy != null) {
                                    destroyPlayer(playerToDestroy);
                                }
                            }

                            return;
                        }
                    }
                    // When a view is still registered, the set goes back under the same id and the
                    // player stays alive.
                    viewsById.put(savedPlayerId, viewSet); // otherwise put the view set back
                }
            };
            // Recorded before posting, so register can find the task and cancel it.
            releaseRunnables.put(savedPlayerId, releaseRunnable);
            mainHandler.postDelayed(releaseRunnable, releaseDelay);
        }
    }
}
