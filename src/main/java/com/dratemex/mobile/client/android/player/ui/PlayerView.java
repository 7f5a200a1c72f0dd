/*
 * Hosts a VDMSPlayer inside a FrameLayout and connects it to the child views, a pluggable
 * PlayerViewBehavior, an OPSS debug overlay, cast state and telemetry. bind() swaps the player. It
 * adjusts the audio level, moves one shared player listener from the old player to the new one,
 * and passes the player to the behavior, to every IPlayerControl in the child tree and to the
 * registered controls. Hierarchy listeners keep children that are added or removed later bound to
 * the current player. Media and lifecycle calls go through to the behavior. Window attach
 * registers the volume receiver, layout logger, experience logger and cast listener, and detach
 * undoes them and releases the overlay.
 */
package com.dratemex.mobile.client.android.player.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dratemex.mobile.client.android.analytics.events.player.ContainerLayoutChangedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.ContainerViewChangedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent;
import com.dratemex.mobile.client.android.analytics.events.playerui.ExperienceUpdateEvent;
import com.dratemex.mobile.client.android.log.TinyLoggerBase;
import com.dratemex.mobile.client.android.mediaitemprovider.base.DefaultMediaItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.player.JumpToVideoStatus;
import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.VDMSPlayerStateSnapshot;
import com.dratemex.mobile.client.android.player.listeners.VDMSPlayerListener;
import com.dratemex.mobile.client.android.player.ui.accessibility.UIAccessibilityUtil;
import com.dratemex.mobile.client.android.player.ui.cast.CastManager;
import com.dratemex.mobile.client.android.player.ui.cast.CastPlaybackListener;
import com.dratemex.mobile.client.android.player.ui.util.ActivityUtil;
import com.dratemex.mobile.client.android.player.util.MediaItemInteractionUtil;
import com.dratemex.mobile.client.android.player.ui.widget.DefaultPlayerViewBehavior;
import com.dratemex.mobile.client.android.player.ui.widget.VolumeChangedReceiver;
import com.dratemex.mobile.client.android.player.ui.widget.WindowUtils;
import com.valsatec.mobile.client.android.opss.OPSSInfoType;
import com.valsatec.mobile.client.android.opss.ui.GestureOutcome;
import com.valsatec.mobile.client.android.opss.ui.OPSSEnableGestureListener;
import com.valsatec.mobile.client.android.opss.ui.OPSSView;
import com.valsatec.mobile.client.android.opss.ui.OnGestureOutcome;
import com.valsatec.mobile.client.android.opss.util.DebugOverlayShowHelper;
import com.valsatec.mobile.client.android.opss.util.OPSSFactory;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PlayerView extends FrameLayout {

    private static final String TAG = "PlayerView";
    /**
     * Use case set at start and set again whenever a cast session reports DISCONNECTED.
     */
    private static final PlaybackUseCase DEFAULT_PLAYBACK_USECASE = PlaybackUseCase.VIDEO;
    private VDMSPlayer player;
    /**
     * A single instance lives for the view's lifetime. bind removes it from the old player and
     * adds it to the new one, so view event listeners registered on it follow whichever player is
     * bound.
     */
    private final VDMSPlayerListener.Base vdmsPlayerListener = new VDMSPlayerListener.Base();
    /**
     * Caller-supplied hierarchy listener. The internal listeners forward add and remove events to
     * it after binding the child.
     */
    private ViewGroup.OnHierarchyChangeListener proxy;
    /**
     * Null until initializeOpss runs and null again after releaseOpss; isOpssInitialized tests
     * only this field.
     */
    private OPSSView currentOpssOverlay;
    /**
     * Read from the cachePolicy XML attribute, defaulting to 0; here it is only stored and
     * returned.
     */
    private int cachePolicy;
    /**
     * A value of zero or less means bind pushes no cap; a positive value is applied on every bind
     * and at once by setMaxBitrate.
     */
    private int maxBitrate;
    /**
     * Read only inside bind, where a user mute interaction on the current item can clear it.
     */
    private boolean initializedToMuted;
    /**
     * Controls bound to each new player in bind, in addition to the IPlayerControl child views.
     */
    private final List<IPlayerControl> playerListeners = new ArrayList<>();

    @Nullable
    private PlayerViewBehavior playerViewBehavior;
    /**
     * Replaced by a new logger on every window attach and unregistered on detach.
     */
    private ExperienceEventLogger localPlayerViewEventListener;

    /**
     * Built during field initialization, so the tracker reads the starting system volume when the
     * view is constructed; the receiver is registered only while attached.
     */
    private final VolumeChangedReceiver volumeChangedReceiver =
            new VolumeChangedReceiver(new VolumeChangeTracker());


    /**
     * Binds at once to the current player, possibly null, so a control added after bind still sees
     * the present player; later binds rebind it from the list.
     */
    private void addPlayerListener( IPlayerControl l ) {
        l.bind(player);
        playerListeners.add(l);
    }

    /**
     * Unbinding before removal makes the control drop its player reference.
     */
    private void removePlayerListener (IPlayerControl l) {
        l.bind(null);
        playerListeners.remove(l);
    }
    /**
     * The outgoing behavior is unbound with null. The new one is not bound here and first receives
     * a player on the next bind call.
     */
    public void setPlayerViewBehavior(PlayerViewBehavior playerViewBehavior) {

        if (this.playerViewBehavior != null) {
            // clean up for the current behavior
            this.playerViewBehavior.bind(null);
        }
        this.playerViewBehavior = playerViewBehavior;
    }

    @Nullable
    public PlayerViewBehavior getPlayerViewBehavior() {
        return playerViewBehavior;
    }

    /**
     * Sends experience-mode telemetry through the view's logEvent, which drops events while no
     * player is bound.
     */
    public static class ExperienceEventLogger implements PlayerViewEventListener {

        public final PlayerView playerView;

        public ExperienceEventLogger (PlayerView pView) {
            playerView = pView;
        }

        /**
         * Windowed mode is logged on every playing callback, whether or not the activity is in
         * picture-in-picture.
         */
        @Override
        public void onPlaying() {

            ExperienceUpdateEvent expEvent = new ExperienceUpdateEvent(
                    ExperienceUpdateEvent.ExperienceMode.WINDOWED_EXP_MODE.getMode(), null, null);
            playerView.logEvent(expEvent);
        }

        /**
         * PiP mode is logged only when the first frame renders while the host activity reports
         * picture-in-picture.
         */
        @Override
        public void onRenderedFirstFrame() {
            if(playerView.isCurrentlyInPip()) {
                ExperienceUpdateEvent expEvent = new ExperienceUpdateEvent(
                        ExperienceUpdateEvent.ExperienceMode.PIP_EXP_MODE.getMode(), null, null);
                playerView.logEvent(expEvent);
            }
        }
    }

    /**
     * Inner class so it can read the view's currently bound player at event time.
     */
    public class LayoutChangeLogger implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View view, int l, int t, int r, int b, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            DisplayMetrics displayMetrics = view.getContext().getResources().getDisplayMetrics();
            int deviceWidth = displayMetrics.widthPixels;
            int deviceHeight = displayMetrics.heightPixels;

            int viewWidth = view.getWidth();
            int viewHeight = view.getHeight();

            Log.d("onLayoutChange", "viewWidth="+viewWidth+" viewHeight="+viewHeight);
            Log.d("onLayoutChange", "deviceWidth="+deviceWidth+"deviceHeight="+deviceHeight);
            // Report the container layout change to the bound player
            if (player != null) {
                player.logEvent(new ContainerLayoutChangedEvent(player.getCurrentMediaItem(), player.getCurrentBreakItem(),
                        deviceWidth, deviceHeight, viewWidth, viewHeight, new Rect(oldLeft, oldTop, oldRight, oldBottom),
                        new Rect(l, t, r, b)));
            }
        }

    }
    /**
     * Held in a field so the same instance added on attach can be removed on detach.
     */
    private View.OnLayoutChangeListener  onLayoutChangeListener = new PlayerView.LayoutChangeLogger();
    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Unlike the API 21 constructor, this path also sets the accessibility content description.
     */
    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Field initializers such as opssEnableGestureListener and castManager have already run
        // after super returned, so processAttributes can use them.
        processAttributes(context, attrs);

        UIAccessibilityUtil.setContentDescriptionPlayerView (this);
    }

    @TargetApi(21)
    public PlayerView(
        @NonNull Context context,
        @Nullable AttributeSet attrs,
        int defStyleAttr,
        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        processAttributes(context, attrs);
    }

    /**
     * Null when no behavior is set.
     */
    @Nullable
    public VDMSPlayerStateSnapshot getSaveState() {
        if (playerViewBehavior != null) {
            return playerViewBehavior.getSaveState();
        }

        return null;
    }

    /**
     * Ignored when no behavior is set.
     */
    public void restoreSaveState(@NonNull VDMSPlayerStateSnapshot snapshot) {

        if (playerViewBehavior != null) {
            playerViewBehavior.restoreSaveState(snapshot);
        }
    }

    /**
     * Ignored when no behavior is set; the id lives in the behavior, not in this view.
     */
    public void setPlayerId(@NonNull String playerId) {

        if (playerViewBehavior != null) {
            playerViewBehavior.setPlayerId(playerId);
        }
    }

    public void play() {
        if(getPlayer() != null) {
            getPlayer().play();
        }
    }

    public void pause() {
        if(getPlayer() != null){
            getPlayer().pause();
        }
    }

    /**
     * The boxed value is passed to the player unchanged; the call does nothing while unbound.
     */
    public void seek(Long seekTimeMs) {
        if (getPlayer() != null) {
            getPlayer().seek(seekTimeMs);
        }
    }


    /**
     * Wraps the URL in a DefaultMediaItem tagged "vod" and sends it as a one-item playlist.
     */
    public void setUrl(String url) {
        setMediaSource(new DefaultMediaItem(url, "vod"));
    }

    public void setMediaSource(MediaItem mediaItem) {
        List<MediaItem> items = new ArrayList<>();
        items.add(mediaItem);
        setMediaSource(items);
    }

    /**
     * Replaces the behavior's media; this silently does nothing when there is no behavior.
     */
    public void setMediaSource(List<MediaItem> mediaItems) {

        if (playerViewBehavior != null) {
            // hand the behavior its own mutable copy of the list
            ArrayList<MediaItem> mediaItemList = new ArrayList<>(mediaItems);
            playerViewBehavior.setMedia(mediaItemList);
        }
    }

    /**
     * Unlike setMediaSource, a missing behavior is logged as a warning before returning.
     */
    public void addMediaSources(@NonNull List<MediaItem> mediaItems) {

        if (playerViewBehavior == null) {
            Log.w(TAG, "Could not appendMediaItemToPlaylist because playerViewBehavior == null");
            return;
        }

        playerViewBehavior.addMediaSources(mediaItems);
    }

    public void clearMediaSource() {

        if (playerViewBehavior != null) {
            playerViewBehavior.clearMedia();
        }
    }

    /**
     * Reports false while unbound, the same as an unmuted player.
     */
    public boolean isMuted() {
        if(getPlayer() == null) {
            return false;
        }
        return getPlayer().isMuted();
    }

    public boolean isOpssVisible(){
         if (currentOpssOverlay != null) {
             return currentOpssOverlay.isVisible();
         }
         return false;
    }

    /**
     * Sets volume to provided float level.
     */
    public void setVolume(float level) {
        if (getPlayer() == null) {
            return;
        }

        VDMSPlayer thePlayer = getPlayer();

        thePlayer.setAudioLevel(level);
    }

    /**
     * Returns 0 while unbound, which cannot be told apart from a silent player.
     */
    public float getVolume() {

        if (getPlayer() != null) {
            return getPlayer().getAudioLevel();
        }
        return 0;
    }

    /**
     * Mutes by setting the audio level to 0 rather than through a separate flag.
     */
    public void setMuted() {
        if(getPlayer() != null) {
            getPlayer().setAudioLevel(0f);
        }
    }

    @Nullable
    public VDMSPlayer getPlayer() {
        return player;
    }

    /**
     * Prefers the bound player's id, falls back to the id in the behavior's saved snapshot, and
     * otherwise returns null.
     */
    @Nullable
    public String getPlayerId() {
        if (player != null) {
            return player.getPlayerId();
        }

        VDMSPlayerStateSnapshot snapshot = getSaveState();

        if (snapshot != null) {
            return snapshot.getId();
        }

        return null;
    }

    public void fragmentResumed() {
        playerViewBehavior.fragmentResumed();
    }

    public void fragmentPaused() {
        playerViewBehavior.fragmentPaused();
    }

    /**
     * will hide Controls
     */
    public void hideControls() {
        // Clears the sticky flag first, so controls left sticky by showControls(true) can be
        // hidden.
        List<ControlsLayout> controllerLayouts = WindowUtils.findChildViews(ControlsLayout.class, this);
        for (ControlsLayout c : controllerLayouts) {
            c.setIndefinite(false);
            c.hideControls(false);
        }
    }

    /**
     * will show controls
     * @param sticky true, if controls should remain on screen
     */
    public void showControls(boolean sticky) {
        // Applies to every ControlsLayout found in this view's subtree, not only to direct
        // children.
        List<ControlsLayout> controllerLayouts = WindowUtils.findChildViews(ControlsLayout.class, this);
        for (ControlsLayout c : controllerLayouts) {
            c.setIndefinite(sticky);
            c.showControls(false);
        }
    }

    public int getCachePolicy() {
        return cachePolicy;
    }

    public void setCachePolicy(int policy) {
        this.cachePolicy = policy;
    }

    /**
     * The internal listener goes through super because this class's override only stores a proxy.
     * A default id is assigned because Android saves and restores view state only for views that
     * have an id.
     */
    private void processAttributes(Context context, AttributeSet attrs) {
        super.setOnHierarchyChangeListener(createHierarchyListener());

        if (getId() == View.NO_ID) {
            setId(R.id.vdms_player_view);
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PlayerView);
        try {
            // The behavior attribute names the class to instantiate; when it is empty,
            // DefaultPlayerViewBehavior is used.
            setPlayerViewBehavior(
                createBehavior(
                    context,
                    attrs,
                    a.getString(R.styleable.PlayerView_behavior)));

            cachePolicy = a.getInt(
                R.styleable.PlayerView_cachePolicy, 0);

            // With the default of 3 seconds, the two-finger long press threshold becomes 3000 ms.
            final int opssEnableThresholdSeconds = a.getInt(R.styleable.PlayerView_opssEnableThresholdSeconds,
                defaultOpssEnableThresholdSeconds);
            opssEnableGestureListener.setTwoFingerLongPressThreshold(TimeUnit.SECONDS.toMillis(opssEnableThresholdSeconds));

        } finally {
            // Recycled in finally so the TypedArray is released even when createBehavior throws.
            a.recycle();
        }
    }

    @NonNull
    public PlayerViewBehavior createBehavior(Context context, AttributeSet attrs, String behavior) {

        PlayerViewBehavior playerViewBehavior;

        if (TextUtils.isEmpty(behavior)) {
            playerViewBehavior = new DefaultPlayerViewBehavior(this, attrs);
        } else {
            if (behavior.startsWith(".")) {
                behavior = context.getPackageName() + behavior;
            } else if (behavior.indexOf('.') < 0) {
                String packageName = PlayerViewBehaviorCache.packageName;

                if (!TextUtils.isEmpty(packageName)) {
                    behavior = packageName + "." + behavior;
                }
            }

            try {
                // Constructors are cached by resolved class name, so each name is looked up by
                // reflection once per cache map.
                Map<String, Constructor<PlayerViewBehavior>> constructors =
                    PlayerViewBehaviorCache.constructorCache.get();

                if (constructors == null) {
                    constructors = new HashMap<>();
                    PlayerViewBehaviorCache.constructorCache.set(constructors);
                }

                Constructor<PlayerViewBehavior> behaviorConstructor = constructors.get(behavior);

                if (behaviorConstructor == null) {
                    // Loads and initializes the class through the context's class loader. The
                    // class needs a public constructor matching constructorSignature, which is
                    // called with this view and attrs.
                    behaviorConstructor = (Constructor<PlayerViewBehavior>) Class.forName(
                        behavior,
                        true,
                        context.getClassLoader())
                        .getConstructor(PlayerViewBehaviorCache.constructorSignature);

                    behaviorConstructor.setAccessible(true);
                    constructors.put(behavior, behaviorConstructor);
                }

                Object[] constructorArguments = {this, attrs};
                playerViewBehavior = behaviorConstructor.newInstance(constructorArguments);
            } catch (Exception e) {
                throw new RuntimeException("Could not instantiate PlayerViewBehavior subclass " + behavior, e);
            }
        }
        return playerViewBehavior;
    }


    /**
     * The order matters. The shared listener moves first, audio and OPSS are set up, and the
     * behavior and all controls are bound. The snapshot is restored only after everything is
     * bound, and ContainerViewChangedEvent is logged last.
     */
    public void bind(@Nullable VDMSPlayer player, VDMSPlayerStateSnapshot playerStateSnapshot) {

        // Detaching the shared listener from the old player stops its callbacks from reaching this
        // view's event listeners after the swap.
        if (this.player != null) {
            this.player.removeVDMSPlayerListener(vdmsPlayerListener);
        }
        VDMSPlayer oldPlayer = this.player;
        this.player = player;

        leaveBindBreadcrumb(oldPlayer, player);

        if (player != null) {
            MediaItem currentMediaItem = player.getCurrentMediaItem();
            // After a user mute interaction on the current item, the flag survives only if the
            // player's level is below 0.01. For example, a level of 0.5 clears it and the player
            // keeps 0.5.
            if (currentMediaItem != null && MediaItemInteractionUtil.hasUserMuteInteraction(currentMediaItem)) {
                this.initializedToMuted = this.initializedToMuted && (player.getAudioLevel() < 0.01);
            }
            // A muted player is set to 1.0 unless the view was initialized muted, so binding
            // unmutes by default. An unmuted player keeps its level, or drops to 0 when
            // initialized muted.
            if (player.isMuted()) {
                player.setAudioLevel(this.initializedToMuted ? 0.0f : 1.0f);
            } else {
                player.setAudioLevel(this.initializedToMuted ? 0.0f : player.getAudioLevel());
            }

            // Only acts when an overlay exists and the player has a current media item.
            setupOpssDynamicInformation(player);

            // The cached cap is reapplied because the incoming player may not carry it.
            if (this.maxBitrate > 0) {
                player.setMaxBitrate(this.maxBitrate);
            }

            this.player.addVDMSPlayerListener(vdmsPlayerListener);
        }

        // The behavior sees the player after its audio level and bitrate are set.
        if (playerViewBehavior != null) {
            playerViewBehavior.bind(player);
        }

        // Also installs hierarchy listeners on nested groups, so controls added later inside them
        // get bound.
        attachPlayerToChildren (this, player);

        // attach the player to the controller listeners
        for (IPlayerControl l : playerListeners) {
            l.bind(player);
        }


        if (player != null) {

            // Restored only for a non-null player, after every control has been bound.
            if (playerStateSnapshot != null) {
                player.restorePlayerState(playerStateSnapshot);
            }

            player.logEvent(new ContainerViewChangedEvent(this));
        }
    }

    public void bind(@Nullable VDMSPlayer player) {
        bind (player, null);
    }

    /**
     * Recurses depth-first. Every IPlayerControl at any depth receives the player, and every
     * nested ViewGroup gets a fresh binding hierarchy listener.
     */
    private void attachPlayerToChildren(ViewGroup parentView, VDMSPlayer player) {
        if (parentView.getChildCount() == 0) {
            return;
        }

        for (int i = 0; i < parentView.getChildCount(); i++) {
            View childView = parentView.getChildAt(i);

            if (childView instanceof IPlayerControl) {
                ((IPlayerControl) childView).bind(player);
            }

            if (childView instanceof ViewGroup) {
                ViewGroup groupView = (ViewGroup) childView;
                // keep nested groups binding children that are added or removed later
                groupView.setOnHierarchyChangeListener(createHierarchyListener());
                attachPlayerToChildren(groupView, player);
            }


        }
    }

    /**
     * On add, the child and its subtree are bound to the currently bound player and nested groups
     * get listeners. On remove, they are bound to null and their listeners cleared. Both cases
     * then forward to the proxy.
     */
    @NonNull
    private ViewGroup.OnHierarchyChangeListener createHierarchyListener() {
        return new ViewGroup.OnHierarchyChangeListener() {
            private void bindChildView(View view, @Nullable VDMSPlayer playerScope, boolean updateChildHierarchy) {
                if (view instanceof ViewGroup) {
                    ((ViewGroup) view).setOnHierarchyChangeListener(updateChildHierarchy ? createHierarchyListener() : null);
                    attachPlayerToChildren((ViewGroup) view, playerScope);
                }
                if (view instanceof IPlayerControl) {
                    ((IPlayerControl) view).bind(playerScope);
                }
            }

            @Override
            public void onChildViewAdded(View parent, View child) {
                // Reads the player at event time, so a child added after a later bind gets that
                // newer player.
                bindChildView(child, PlayerView.this.player, true);
                if (proxy != null) {
                    proxy.onChildViewAdded(parent, child);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                bindChildView(child, null, false);
                if (proxy != null) {
                    proxy.onChildViewRemoved(parent, child);
                }
            }
        };
    }

    /* The listener is only forwarded to by the view's own hierarchy listener */
    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        this.proxy = listener;
    }

    /**
     * Sets the max bitrate possible for the playback.
     *
     * @param maxBitrate The max desired bitrate
     */
    public void setMaxBitrate(int maxBitrate) {
        // Stored so that players bound later also receive the cap.
        this.maxBitrate = maxBitrate;
        if (this.player != null) {
            this.player.setMaxBitrate(maxBitrate);
        }
    }

    public void setInitializeMuted(boolean muted) {
        // Takes effect at the next bind, not on the current player.
        this.initializedToMuted = muted;
    }

    // shows the OPSS overlay when the two-finger long press asks for it
    private final OnGestureOutcome gestureOutcome = this::handleGestureOutcome;

    @Nullable
    public Long getCurrentTimeMS() {
        if(getPlayer() != null) {
            return getPlayer().getCurrentPositionMs();
        }
        return null;
    }

    /**
     * Attaches the overlay to the player and seeds it with observed and indicated bitrate and
     * buffered duration. It does nothing without an overlay, a player or a current media item.
     */
    public void setupOpssDynamicInformation(VDMSPlayer player) {
        if (!isOpssInitialized()) {
            return;
        }
        if (player != null) {
            MediaItem mediaItem = player.getCurrentMediaItem();
            if (mediaItem != null) {
                currentOpssOverlay.attachToVDMSPlayer(player);
                currentOpssOverlay.onInitialValues(
                        player.getCurrentObservedBitRateBps(),
                        player.getCurrentIndicatedBitRateBps(),
                        player.getBufferedDurationMs(),
                        mediaItem
                );
            }
        }
    }

    public void initializeOpss(boolean enableInternalLogger){
        // Must run before setOPSSContextConfigText or setOPSSPlayerConfigText, which dereference
        // the overlay directly.
        currentOpssOverlay = new OPSSFactory().getOPSSOverlay(enableInternalLogger);
        currentOpssOverlay.enable(getContext());
        // isOPSSEnabled mirrors the internal-logger flag passed in.
        isOPSSEnabled = enableInternalLogger;
    }

    public void setOPSSContextConfigText( Map<String, Object> contextConfigMetadata){
        currentOpssOverlay.setStaticText(OPSSInfoType.CONTEXT_CONFIG, contextConfigMetadata);
    }

    public void setOPSSPlayerConfigText( Map<String, Object> playerConfigMetadata){
        currentOpssOverlay.setStaticText(OPSSInfoType.PLAYER_CONFIG, playerConfigMetadata);
    }

    public OPSSView getOPSS() {
       return currentOpssOverlay;
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getContext().registerReceiver(this.volumeChangedReceiver, new
                IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
        if (playerViewBehavior != null) {
            this.playerViewBehavior.onAttachedToWindow();
        }

        addOnLayoutChangeListener(onLayoutChangeListener);

        registerInternalListener();

        // The cast listener is added only if the cast manager is already initialized at attach
        // time.
        if (castManager.isInitialized()) {
            castManager.addCastPlaybackListener(castPlaybackListener);
        }


    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(this.volumeChangedReceiver);
        if (playerViewBehavior != null) {
            this.playerViewBehavior.onDetachedFromWindow();
        }
        removeOpss ();

        removeOnLayoutChangeListener(onLayoutChangeListener);
        if (localPlayerViewEventListener != null) {
            removePlayerViewEventListener(localPlayerViewEventListener);
        }

        if (castManager.isInitialized()) {
            castManager.removeCastPlaybackListener(castPlaybackListener);
        }
    }

    /**
     * Keys for the Bundle that wraps the superclass state and the behavior state.
     */
    private static final String PARCEL_BEHAVIOR = "BEHAVIOR_DATA";
    private static final String PARCEL_SUPER = "SUPER";

    @Nullable
    @Override
    public Parcelable onSaveInstanceState() {

        // The superclass state is nested inside the Bundle rather than returned directly, so the
        // behavior state can travel with it.
        Parcelable superData = super.onSaveInstanceState();

        Bundle bundle = new Bundle();
        bundle.putParcelable(PARCEL_SUPER, superData);

        if (this.playerViewBehavior != null) {
            bundle.putParcelable(PARCEL_BEHAVIOR, this.playerViewBehavior.onSaveInstanceState());
        }

        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle built by onSaveInstanceState; the parent state is unwrapped before
        // being passed to super.
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable(PARCEL_SUPER));

        if (playerViewBehavior != null) {
            playerViewBehavior.onRestoreInstanceState(bundle.getParcelable(PARCEL_BEHAVIOR));
        }
    }

    /**
     * Tracks the music stream volume. Each change is logged as old to new against the bound
     * player, then remembered. For example, 5 then 7 logs (5, 7) and stores 7. While unbound
     * nothing is logged, but lastVolume still updates.
     */
    public class VolumeChangeTracker implements VolumeChangedReceiver.VolumeChangeListener {
        public UiTelemetryManager telemetryManager;
        public int lastVolume;

        public VolumeChangeTracker() {
            telemetryManager = new UiTelemetryManager();
            AudioManager manager = (AudioManager)getContext().getApplicationContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            if (manager != null) {
                // If the audio service is unavailable, lastVolume stays 0 until the first change
                // arrives.
                lastVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
        }

        @Override
        public void onSystemVolumeChanged(int newVolume) {
            if (player != null) {
                telemetryManager.logVolumeChange(player, lastVolume, newVolume);
            }
            lastVolume = newVolume;
        }
    };

    /**
     * Used when the opssEnableThresholdSeconds attribute is absent.
     */
    private final int defaultOpssEnableThresholdSeconds = 3; // in seconds

    public boolean isOPSSEnabled = false;

    /**
     * Only the OPSS outcome has an effect; other outcomes are ignored.
     */
    private void handleGestureOutcome(GestureOutcome outcome) {
        GestureOutcome gestureOutcome = outcome;
        if (gestureOutcome == GestureOutcome.OPSS) {
            showOpss();
        }
    }

    public void showOpss() {
        // Does nothing until initializeOpss has created the overlay.
        if (!isOpssInitialized()) {
            return;
        }

        currentOpssOverlay.onShow();
    }

    public void hideOpss() {
        // Besides hiding, clears the shared DebugOverlayShowHelper flag.
        if (currentOpssOverlay != null) {
            currentOpssOverlay.onHide();
            DebugOverlayShowHelper.setShouldShowOverlay(false);
        }
    }

    public void removeOpss() {
        // Hides a visible overlay before releasing it.
        if (isOpssInitialized()) {
            if (isOpssVisible()) {
                hideOpss();
            }
            releaseOpss();
        }
    }

    public boolean isOpssInitialized() {
        return currentOpssOverlay != null;
    }

    public void releaseOpss() {
        // Detaches from the bound player before release, then nulls the field so isOpssInitialized
        // turns false.
        if (currentOpssOverlay != null ) {
            if (getPlayer()!=null) {
                currentOpssOverlay.detachFromVDMSPlayer(getPlayer());
            }
            currentOpssOverlay.onRelease();
            currentOpssOverlay = null;
        }
    }

    /**
     * Field initializers run in textual order, so gestureOutcome is already set when this listener
     * is built.
     */
    private OPSSEnableGestureListener opssEnableGestureListener = new OPSSEnableGestureListener(gestureOutcome);

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        opssEnableGestureListener.isEventTwoFingerLongPress(e);
        return super.dispatchTouchEvent(e);
    }

    public boolean isCurrentlyInPip() {
        // Picture-in-picture state exists from API 24 (N); older devices, or a context with no
        // Activity, report false.
        Activity activity = ActivityUtil.scanForActivity(getContext());
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return activity.isInPictureInPictureMode();
        } else{
            return false;
        }
    }

    /**
     * Registers the listener both as a control bound to the current player and as a callback on
     * the shared player listener.
     */
    public void addPlayerViewEventListener (PlayerViewEventListener listener) {
        addPlayerListener(listener);
        vdmsPlayerListener.registerListener(listener);
    }

    public void removePlayerViewEventListener (PlayerViewEventListener listener) {
        removePlayerListener(listener);
        vdmsPlayerListener.unregisterListener(listener);
    }

    /**
     * Shared cast manager instance, used only when it reports initialized.
     */
    public CastManager castManager = CastManager.Companion.getCastManagerInstance();

    public void showCastIconWhenCasting(boolean shouldShow) {
        // Searches this view's subtree for the play orb; nothing happens if it is absent.
        PlayOrbControlView orbView = findViewById(R.id.play_orb_view);
        if (orbView != null) {
            orbView.showCastIconWhenCasting(shouldShow);
        }
    }

    private CastPlaybackListener castPlaybackListener = new CastPlaybackListener() {

        @Override
        public void onPlaybackStatusChange(@NonNull CastManager.PlaybackStatus status) {
        }

        // DISCONNECTED returns to the default use case. CONNECTING switches to CAST and starts its
        // notification service with the current player id, which may be null. Other statuses leave
        // the use case unchanged.
        @Override
        public void onCastConnectivityStatusChange(@NonNull ConnectivityStatus status) {
            if (status == ConnectivityStatus.DISCONNECTED) {
                playbackUseCase = DEFAULT_PLAYBACK_USECASE;
            } else if (status == ConnectivityStatus.CONNECTING) {
                playbackUseCase = PlaybackUseCase.CAST;
                playbackUseCase.startNotificationService(getContext(), getPlayerId());
            }
        }

    };

    private PlaybackUseCase playbackUseCase = DEFAULT_PLAYBACK_USECASE;

    public PlaybackUseCase getPlaybackUseCase() {
        return playbackUseCase;
    }

    private void registerInternalListener() {
        // A new logger per call; the previous one is expected to have been removed on detach.
        this.localPlayerViewEventListener = new ExperienceEventLogger(this);
        addPlayerViewEventListener (this.localPlayerViewEventListener);
    }

    /**
     * Events are dropped while no player is bound.
     */
    public void logEvent(TelemetryEvent event) {
        if (this.player != null) {
            this.player.logEvent(event);
        }
    }

    /**
     * Any exception while building the breadcrumb is caught and recorded as a breadcrumb itself,
     * so bind never fails because of it.
     */
    public void leaveBindBreadcrumb(@Nullable VDMSPlayer oldPlayer, @Nullable VDMSPlayer newPlayer) {
        try{
            leaveBindBreadcrumbInTry (oldPlayer, newPlayer);
        } catch (Exception ex) {
            TinyLoggerBase.Companion.leaveBreadcrumb("could not create bind breadcrumb in PlayerView " + ex);
        }

    }

    public void leaveBindBreadcrumbInTry(@Nullable VDMSPlayer oldPlayer, @Nullable VDMSPlayer newPlayer) {

        // "null player" stands for an unbound side, for example "PlayerView unbinding null player
        // binding ..." on the first bind.
        String oldBreadcrumb = "null player";
        if (oldPlayer != null) {
            oldBreadcrumb = oldPlayer.getBreadcrumb();
        }
        String newBreadcrumb = "null player";
        if (newPlayer != null) {
            newBreadcrumb = newPlayer.getBreadcrumb();
        }

        TinyLoggerBase.Companion.leaveBreadcrumb("PlayerView unbinding " + oldBreadcrumb + " binding " + newBreadcrumb);
    }

    public void preload(@Nullable MediaItem mediaItem) {
        preloadInternal(this, mediaItem);
    }

    /**
     * Walks the whole subtree and hands the item, possibly null, to every IPreloadPlayerControl at
     * any depth.
     */
    private void preloadInternal(ViewGroup parentView, @Nullable MediaItem mediaItem) {

        for (int i = 0; i < parentView.getChildCount(); i++) {

            View childView = parentView.getChildAt(i);

            if (childView instanceof IPreloadPlayerControl) {
                ((IPreloadPlayerControl)childView).preload(mediaItem);
            }

            if (childView instanceof ViewGroup) {
                ViewGroup childGroup = (ViewGroup) childView;
                preloadInternal(childGroup, mediaItem);
            }
        }
    }

    public void recreatePlayer() {
        // Ignored when no behavior is set.
        if (playerViewBehavior != null) {
            playerViewBehavior.recreatePlayer();
        }
    }

    public JumpToVideoStatus jumpToVideo(int index, long offsetMs) {
        // While unbound, returns a failure status with PLAYER_FAILS_TO_JUMP instead of throwing.
        if (player != null) {
            return player.jumpToVideo(index, offsetMs);
        }
        return new JumpToVideoStatus(false, JumpToVideoStatus.StatusDetail.PLAYER_FAILS_TO_JUMP);
    }

    /**
     * Passes a weak reference to the fragment on to the behavior.
     */
    public void setVisibilityFragment(@Nullable Fragment fragment) {
        WeakReference<Fragment> fragWeakRef = null;

        if (fragment != null) {
            fragWeakRef = new WeakReference<>(fragment);
        }

        playerViewBehavior.setFragmentRef(fragWeakRef);
    }
}
