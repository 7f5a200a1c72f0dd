package com.dratemex.mobile.client.android.player.ui.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.MediaSessionCompat
import android.util.Log

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.media.app.NotificationCompat.MediaStyle

import com.dratemex.mobile.client.android.SafeRunnable
import com.dratemex.mobile.client.android.safePost
import com.dratemex.mobile.client.android.analytics.TelemetryListener
import com.dratemex.mobile.client.android.analytics.events.player.PauseRequestedEvent
import com.dratemex.mobile.client.android.analytics.events.player.PlayingEvent
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent
import com.dratemex.mobile.client.android.player.VDMSPlayer
import com.dratemex.mobile.client.android.player.ui.R
import com.dratemex.mobile.client.android.player.ui.cast.CastManager
import com.dratemex.mobile.client.android.player.ui.cast.CastManager.Companion.castManagerInstance
import com.dratemex.mobile.client.android.player.ui.cast.data.CastDataHelper
import com.dratemex.mobile.client.android.player.ui.cast.data.generated.caststatus.CastStatus
import com.dratemex.mobile.client.android.player.ui.util.OSUtils
import com.dratemex.mobile.client.android.player.ui.util.TextUtil

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.jvm.JvmOverloads

class PlayerNotificationManager @JvmOverloads constructor (
        private val context: Context,
        private val channelId: String?,
        private val notificationId: Int,
        private val mediaDescriptionAdapter: MediaDescriptionAdapter,
        private var notificationListener: NotificationListener? = null
) {

    private val telemetryListener: LocalTelemetryListener
    private val castProtocolListener: LocalCustomCastProtocolListener

    /**
     * Filter for the playback actions (play/pause, ff, rew, stop, cancel) and the dismiss action
     */
    private val intentFilter: IntentFilter
    private val notificationManagerCompat: NotificationManagerCompat
    private val handler: Handler
    private val dismissIntent: PendingIntent
    private var currentPlayer: VDMSPlayer? = null
    private var notificationBuilder: NotificationCompat.Builder? = null
    private var currentActions: MutableList<NotificationCompat.Action>? = null
    private var mediaSessionToken: MediaSessionCompat.Token? = null
    /**
     * True from the first successful post until cancel. It gates invalidate, receiver registration
     * and late bitmaps.
     */
    private var notificationStarted = false
    /**
     * Bumped for every large-icon request. Callbacks carrying an older tag are ignored.
     */
    private var notificationTag: Int = 0

    private var useNavigationActionsInCompactView: Boolean = false
    private var useNavigationActions: Boolean = true
    private var usePlayPauseActions: Boolean = true
    private var useChronometer: Boolean = true
    private var useStopAction: Boolean = false

    @DrawableRes
    private var smallIcon: Int = DEFAULT_SMALL_ICON
    private var rewindMs: Long = DEFAULT_REWIND_MS.toLong()
    private var fastForwardMs: Long = DEFAULT_FAST_FORWARD_MS.toLong()
    private var color: Int = 0
    private val cancelEnabled: Boolean = true
    private var colorized: Boolean = true
    @Visibility private var visibility: Int = NotificationCompat.VISIBILITY_PUBLIC
    @Priority private var priority: Int = NotificationCompat.PRIORITY_LOW
    private var defaults: Int = 0
    /**
     * Each instance gets a distinct id, which serves as the PendingIntent request code and the
     * broadcast extra.
     */
    private val instanceId: Int = instanceCounter++
    private var badgeIconType: Int = NotificationCompat.BADGE_ICON_SMALL
    private val playbackActionReceiver: PlaybackActionReceiver
    private val playbackActions: Map<String, NotificationCompat.Action>

    private fun isCastActive(): Boolean {
        return castManagerInstance.isConnectingOrCasting()
    }

    /** Returns the small icon resource used for notifications. */
    @DrawableRes
    fun getSmallIcon(): Int {
        return smallIcon
    }

    /**
     * Set the [MediaSessionCompat.Token] associated with the [MediaStyle]. The token is not
     * changed while casting.
     *
     * @param token The session token to be included in the notification.
     */
    fun setMediaSessionToken(
            token: MediaSessionCompat.Token?
    ) {
        // Ignored while casting, so a token handed over during a cast is lost rather than applied
        // afterward. A token equal to the current one causes no update.
        if ((this.mediaSessionToken == null || this.mediaSessionToken != token)
                && !isCastActive()) {
            this.mediaSessionToken = token
            invalidate()
        }
    }

    /**
     * Sets whether navigation actions are used in compact view. This method will
     * trigger a notification update if required.
     */
    fun setUseNavigationActionsInCompactView(
            useNavigationActionsInCompactView: Boolean
    ) {
        // Each setter does nothing for an unchanged value, so repeated calls cost no update.
        if (this.useNavigationActionsInCompactView != useNavigationActionsInCompactView) {
            this.useNavigationActionsInCompactView = useNavigationActionsInCompactView
            invalidate()
        }
    }

    /**
     * Sets whether navigation actions should be used. This method will trigger a notification update
     * if required.
     */
    fun setUseNavigationActions(useNavigationActions: Boolean) {
        if (this.useNavigationActions != useNavigationActions) {
            this.useNavigationActions = useNavigationActions
            invalidate()
        }
    }

    /**
     * Sets whether the play/pause action is shown. Whether play or pause is shown depends on
     * whether the player (or the cast session) is currently playing or paused. This method will
     * trigger a notification update if required.
     */
    fun setUsePlayPauseActions(usePlayPauseActions: Boolean) {
        if (this.usePlayPauseActions != usePlayPauseActions) {
            this.usePlayPauseActions = usePlayPauseActions
            invalidate()
        }
    }

    /**
     * Sets whether the stop action is shown. This method will trigger a notification update
     * if required.
     */
    fun setUseStopAction(useStopAction: Boolean) {
        if (this.useStopAction == useStopAction) {
            return
        }
        this.useStopAction = useStopAction
        invalidate()
    }

    /**
     * Sets whether the notification should be colorized. This method will trigger a notification
     * update
     * if required.
     */
    fun setColorized(colorized: Boolean) {
        if (this.colorized != colorized) {
            this.colorized = colorized
            invalidate()
        }
    }

    /**
     * Sets whether the chronometer is used when appropriate. If the chronometer is used it will
     * show
     * elapsed time while the player is set to play content that is not an ad. This is only used
     * on android Oreo and above. This method will
     * trigger a notification update if required.
     */
    fun setUseChronometer(useChronometer: Boolean) {
        if (this.useChronometer != useChronometer) {
            this.useChronometer = useChronometer
            invalidate()
        }
    }

    /**
     * Sets the fast forward increment in milliseconds. This method will trigger a notification
     * update if required.
     */
    fun setFastForwardIncrementMs(fastForwardMs: Long) {
        if (this.fastForwardMs == fastForwardMs) {
            return
        }
        this.fastForwardMs = fastForwardMs
        invalidate()
    }

    /**
     * Sets the rewind increment in milliseconds. This
     * method will trigger a notification update if required.
     */
    fun setRewindIncrementMs(rewindMs: Long) {
        if (this.rewindMs == rewindMs) {
            return
        }
        this.rewindMs = rewindMs
        invalidate()
    }

    /**
     * Sets the accent color for compact media notifications.
     *
     * @param color The accent color in ARGB with the format #AARRGGBB.
     */
    fun setColor(color: Int) {
        if (this.color == color) {
            return
        }
        this.color = color
        invalidate()
    }

    /**
     * Sets the defaults. See [NotificationCompat.Builder.setDefaults] for more information.
     *
     * @param defaults Bitmask containing any of the default flags.
     * @see NotificationCompat.Builder.setDefaults
     */
    fun setDefaults(defaults: Int) {
        if (this.defaults == defaults) {
            return
        }
        this.defaults = defaults
        invalidate()
    }

    /**
     * Sets the small icon for notifications.
     *
     * @param smallIconResourceId A smallIcon for the notification.
     */
    fun setSmallIcon(@DrawableRes smallIconResourceId: Int) {
        if (smallIcon != smallIconResourceId) {
            smallIcon = smallIconResourceId
            invalidate()
        }
    }

    /**
     * Sets the visibility of the notification, one of Notification.VISIBILITY_PRIVATE,
     * VISIBILITY_PUBLIC or VISIBILITY_SECRET.
     *
     * @param visibility One of the allowable values of Notification
     */
    fun setVisibility(@Visibility visibility: Int) {
        if (this.visibility == visibility) {
            return
        }
        // Only the three platform visibility values are accepted. Anything else throws.
        if (visibility != Notification.VISIBILITY_SECRET
                && visibility != Notification.VISIBILITY_PRIVATE
                && visibility != Notification.VISIBILITY_PUBLIC) {
            throw IllegalStateException()
        }
        this.visibility = visibility
        invalidate()
    }

    /**
     * Sets the priority of the notification.
     *
     * @param priority Notification.PRIORITY_* one of the allowable values
     * @see android.app.Notification.priority
     */
    fun setPriority(@Priority priority: Int) {
        if (this.priority == priority) {
            return
        }
        // Only the five NotificationCompat priority levels are accepted. Anything else throws.
        if (priority != NotificationCompat.PRIORITY_MIN
                && priority != NotificationCompat.PRIORITY_LOW
                && priority != NotificationCompat.PRIORITY_DEFAULT
                && priority != NotificationCompat.PRIORITY_HIGH
                && priority != NotificationCompat.PRIORITY_MAX) {
            throw IllegalArgumentException()
        }
        this.priority = priority
        invalidate()
    }

    /**
     * Sets the notification builder icon for the notification
     *
     * @see NotificationCompat.Builder.setBadgeIconType
     */
    fun setBadgeIconType(badgeIconType: Int) {
        if (this.badgeIconType == badgeIconType) {
            return
        }
        // Only none, small or large badge icons are accepted. Anything else throws.
        if (badgeIconType != NotificationCompat.BADGE_ICON_NONE
                && badgeIconType != NotificationCompat.BADGE_ICON_SMALL
                && badgeIconType != NotificationCompat.BADGE_ICON_LARGE) {
            throw IllegalArgumentException()
        }
        this.badgeIconType = badgeIconType
        invalidate()
    }

    /** Invalidates the existing notification to trigger an update.  */
    fun invalidate() {
        // Before the first post, or after a cancel, setters only store their value. It takes
        // effect on the next post.
        if (notificationStarted) {
            refreshNotification()
        }
    }

    /**
     * Shows the notification.
     *
     * @param player The player for which state should be displayed.
     */
    fun showNotification(player: VDMSPlayer?) {
        // Passing the same player again does nothing, so listeners are never added twice. Passing
        // null detaches from the old player but leaves any shown notification in place.
        if (currentPlayer == player) {
            return
        }
        val oldPlayer = currentPlayer
        // Listeners are removed from the old player before the new one is attached, so events from
        // the old player stop refreshing this notification.
        if (oldPlayer != null) {
            oldPlayer.removeTelemetryListener(telemetryListener)
            if (castManagerInstance.isInitialized) {
                castManagerInstance.removeCustomProtocolListener(castProtocolListener)
            }
        }

        currentPlayer = player
        if (player != null) {
            player.playWhenReady
            player.addTelemetryListener(telemetryListener)
            // The first refresh posts the notification and registers the action receiver.
            refreshNotification()
            if (castManagerInstance.isInitialized) {
                castManagerInstance.addCustomProtocolListener(castProtocolListener)
            }
        }
    }

    /** Hides the notification.  */
    fun hideNotification() {
        cancelNotification(false)
    }

    private fun refreshNotification(): Notification? {
        return postNotification(null)
    }

    private fun postNotification(largeIcon: Bitmap?): Notification? {
        // Without a current player nothing is posted and null is returned. A bitmap passed in here
        // is used directly, so no new large-icon request is made and the tag is not bumped.
        val player = currentPlayer ?: return null
        val engineState = player.engineState
        // Ongoing only while prepared or playing with playWhenReady set. A missing engine state
        // counts as not ongoing. This decides whether the cancel button shows and whether the
        // notification can be swiped away, unless casting keeps it ongoing.
        val ongoing =
                engineState != null && (engineState.inPreparedState() || engineState.inPlayingState()) && player.playWhenReady
        notificationBuilder = createNotification(
                player, notificationBuilder, ongoing, largeIcon
        )
        if (notificationBuilder == null) {
            cancelNotification(false)
            return null
        }
        val notification = notificationBuilder!!.build()
        notificationManagerCompat.notify(notificationId, notification)
        // The receiver is registered only on the first post after a cancel. notificationStarted
        // pairs each registration with the single unregister in cancelNotification.
        if (!notificationStarted) {
            notificationStarted = true
            context.registerReceiver(playbackActionReceiver, intentFilter)
        }
        // Called on every post, including updates of an already shown notification.
        notificationListener?.onNotificationPosted(notificationId, notification, ongoing)
        return notification
    }

    /** Constructs a notification.  */
    fun createNotification(
            player: VDMSPlayer,
            builder: NotificationCompat.Builder?,
            ongoing: Boolean,
            largeIcon: Bitmap?
    ): NotificationCompat.Builder? {
        var largeIconLoc = largeIcon
        val stringActions = getActions(player)
        val mediaControlsActions: List<NotificationCompat.Action> = stringActions.mapNotNull { playbackActions[it] }
        var builderLoc = builder

        // addAction appends, so reusing a builder would duplicate buttons. A new builder is made
        // only when the action list changes. The actions come from the fixed playbackActions map,
        // so an unchanged list holds the same objects in the same order.
        if (builderLoc == null || mediaControlsActions != currentActions) {
            // Throws if channelId is null.
            builderLoc = NotificationCompat.Builder(context, channelId!!)
            currentActions = mediaControlsActions.toMutableList()
            for (action in mediaControlsActions) {
                builderLoc?.addAction(action)
            }
        }

        val mediaStyle = MediaStyle()
        // While casting, the style carries no session token.
        if (mediaSessionToken != null && !isCastActive()) {
            mediaStyle.setMediaSession(mediaSessionToken)
        }
        // These indices point into stringActions. They match positions in the builder's actions
        // only because every name getActions returns has an entry in playbackActions, so
        // mapNotNull drops nothing. With rewind and fast forward enabled, playing, and no stop
        // action, the list is [REWIND, PAUSE, FFWD, CANCEL] and the compact view shows index 1.
        val actionIndices = getActionIndicesForCompactView(stringActions, player)
        mediaStyle.setShowActionsInCompactView(*actionIndices.copyOf(actionIndices.size))
        // The cancel button and swipe-away both fire ACTION_DISMISS. The cancel button shows only
        // when the notification is not ongoing.
        mediaStyle.setShowCancelButton(!ongoing)
        mediaStyle.setCancelButtonIntent(dismissIntent)
        builderLoc?.apply { setStyle(mediaStyle) }
        // Swiping the notification away broadcasts ACTION_DISMISS, which cancels with
        // dismissedByUser set to true.
        builderLoc?.setDeleteIntent(dismissIntent)
        builderLoc?.setBadgeIconType(badgeIconType)
                ?.setOngoing(ongoing || isCastActive())
                ?.setColor(color)
                ?.setColorized(colorized)
                ?.setSmallIcon(smallIcon)
                ?.setVisibility(visibility)
                ?.setPriority(priority)
                ?.setDefaults(defaults)

        if (OSUtils.isOreoOrGreater() && useChronometer && !player.isPlayingAd && player.playWhenReady) {
            // Sets the start time so the chronometer shows elapsed position. For example, now =
            // 1,000,000 and position = 30,000 gives a when of 970,000, and the chronometer reads
            // 0:30.
            builderLoc?.setWhen(System.currentTimeMillis() - player.currentPositionMs)
                    ?.setShowWhen(true)
                    ?.setUsesChronometer(true)
        } else {
            builderLoc?.setShowWhen(false)?.setUsesChronometer(false)
        }
        // Title, text and sub-text are HTML-decoded before display.
        builderLoc?.setContentTitle(TextUtil.decodeHtml(mediaDescriptionAdapter.getCurrentContentTitle(player)))
        builderLoc?.setContentText(TextUtil.decodeHtml(mediaDescriptionAdapter.getCurrentContentText(player)))
        builderLoc?.setSubText(TextUtil.decodeHtml(mediaDescriptionAdapter.getCurrentSubText(player)))
        // A bitmap given by the caller skips the adapter, so bitmap callbacks do not trigger a
        // fresh request.
        if (largeIconLoc == null) {
            // Each request gets a new tag so that bitmaps delivered for older requests are ignored
            largeIconLoc = mediaDescriptionAdapter.getCurrentLargeIcon(player, BitmapCallback(++notificationTag))
        }

        setLargeIcon(builderLoc, largeIconLoc)
        builderLoc?.setContentIntent(mediaDescriptionAdapter.createCurrentContentIntent(player))
        return builderLoc
    }

    /** Hides the notification.  */
    private fun cancelNotification(dismissedByUser: Boolean) {
        // Repeated calls are no-ops, so the listener hears about each cancel once. currentPlayer
        // is cleared.
        if (!notificationStarted) {
            return
        }
        notificationStarted = false
        notificationManagerCompat.cancel(notificationId)
        context.unregisterReceiver(playbackActionReceiver)
        val oldPlayer = currentPlayer
        oldPlayer?.removeTelemetryListener(telemetryListener)
        currentPlayer = null
        if (castManagerInstance.isInitialized) {
            castManagerInstance.removeCustomProtocolListener(castProtocolListener)
        }
        notificationListener?.onNotificationCancelled(notificationId, dismissedByUser)
    }

    /**
     * Returns at most one index: pause when playWhenReady, play otherwise. getActions chooses play
     * or pause from the engine or cast state, not playWhenReady. When the two disagree, the wanted
     * action is absent and the compact view gets no actions. Throws if player is null.
     */
    fun getActionIndicesForCompactView(actionNames: List<String>, player: VDMSPlayer?): IntArray {
        val pauseIndex = actionNames.indexOf(ACTION_PAUSE)
        val playIndex = actionNames.indexOf(ACTION_PLAY)
        val actionIndices = IntArray(3)
        val playWhenReady = player!!.playWhenReady
        var actionCount: Int
        when {
            pauseIndex != -1 && playWhenReady -> {
                actionIndices[0] = pauseIndex
                actionCount = 1
            }

            playIndex != -1 && !playWhenReady -> {
                actionIndices[0] = playIndex
                actionCount = 1
            }

            else -> actionCount = 0
        }
        return actionIndices.copyOf(actionCount)
    }

    /**
     * Order is rewind, play/pause, fast forward, stop, cancel. During an ad both seeks are
     * dropped. Otherwise an increment of zero or less disables that button. While casting, only
     * PAUSED shows play; any other cast status shows pause.
     */
    fun getActions(player: VDMSPlayer?): List<String> {
        var enableFastForward = true
        var enableRewind = true
        if (player != null && player.isPlayingAd) {
            enableFastForward = false
            enableRewind = false
        } else {
            enableRewind = rewindMs > 0
            enableFastForward = fastForwardMs > 0
        }
        val stringActions: MutableList<String> = mutableListOf()
        if (enableRewind) {
            stringActions.add(ACTION_REWIND)
        }
        if (usePlayPauseActions) {
            if (isCastActive()) {
                if (castManagerInstance.playbackStatus == CastManager.PlaybackStatus.PAUSED) {
                    stringActions.add(ACTION_PLAY)
                } else {
                    stringActions.add(ACTION_PAUSE)
                }
            } else {
                if (player?.engineState?.inPlayingState() == true) {
                    stringActions.add(ACTION_PAUSE)
                } else {
                    stringActions.add(ACTION_PLAY)
                }
            }
        }
        if (enableFastForward) {
            stringActions.add(ACTION_FAST_FORWARD)
        }
        if (useStopAction) {
            stringActions.add(ACTION_STOP)
        }
        // cancelEnabled is a constant true, so the cancel action is always present.
        if (cancelEnabled) {
            stringActions.add(ACTION_CANCEL)
        }
        return stringActions
    }

    private fun setLargeIcon(builder: NotificationCompat.Builder?, bitmap: Bitmap?) {
        builder?.setLargeIcon(bitmap)
    }

    /** Receives intent from the notification's buttons.  */
    private inner class PlaybackActionReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts that arrive with no current player are ignored.
            val player = if (currentPlayer != null) currentPlayer else return
            // Every instance registers the same action strings, so each receiver also sees other
            // instances' broadcasts. Those are dropped by comparing EXTRA_INSTANCE_ID. An intent
            // without the extra falls back to this instance's id and is accepted. Broadcasts after
            // cancelNotification are also ignored.
            if (!notificationStarted || intent.getIntExtra(EXTRA_INSTANCE_ID,
                            instanceId) != instanceId) {
                return
            }
            val action = intent.action
            when (action) {
                ACTION_PLAY -> {
                    if (handleCast()) {
                        castManagerInstance.playWithCustomProtocol()
                        castManagerInstance.queryStatusWithCustomProtocol()
                    } else {
                        player?.play()
                    }
                }

                ACTION_PAUSE -> {
                    if (handleCast()) {
                        castManagerInstance.pauseWithCustomProtocol()
                        castManagerInstance.queryStatusWithCustomProtocol()
                    } else {
                        player?.pause()
                    }
                }

                // While casting, stop ends the cast session and hides the notification. Locally it
                // only stops the player and the notification stays.
                ACTION_STOP -> {
                    if (handleCast()) {
                        castManagerInstance.disconnect()
                        cancelNotification(true)
                    } else {
                        player?.stop()
                    }
                }

                ACTION_REWIND -> {
                    if (handleCast()) {
                        castManagerInstance.seekBackwardWithCustomProtocol(rewindMs)
                        castManagerInstance.queryStatusWithCustomProtocol()
                    } else {
                        rewind(player!!)
                    }
                }

                ACTION_FAST_FORWARD -> {
                    if (handleCast()) {
                        castManagerInstance.seekForwardWithCustomProtocol(fastForwardMs)
                        castManagerInstance.queryStatusWithCustomProtocol()
                    } else {
                        fastForward(player!!)
                    }
                }

                // Cancel also ends an active cast session before hiding.
                ACTION_CANCEL -> {
                    if (handleCast()) {
                        castManagerInstance.disconnect()
                    }
                    cancelNotification(true)
                }

                ACTION_DISMISS -> {
                    cancelNotification(true)
                }
            }
        }

        /**
         * A cast counts only when the manager is initialized and either casting or still
         * connecting. Otherwise the command goes to the local player.
         */
        private fun handleCast(): Boolean {
            return (castManagerInstance.isInitialized && (castManagerInstance.isCasting()
                    || castManagerInstance.isSessionConnecting))
        }

        /**
         * The target is clamped to [0, duration]. For example, position 55,000 plus 10,000 with
         * duration 60,000 seeks to 60,000. An increment of zero or less does nothing.
         */
        private fun fastForward(player: VDMSPlayer) {
            if (fastForwardMs > 0) {
                val fastForwardPositionMs = (player.currentPositionMs
                        + fastForwardMs).coerceAtMost(
                        player.durationMs
                ).coerceAtLeast(0)
                player.seek(fastForwardPositionMs)
            }
        }

        /**
         * The target never goes below zero. For example, position 4,000 minus 10,000 seeks to 0.
         */
        private fun rewind(player: VDMSPlayer) {
            if (rewindMs > 0) {
                val rewindPositionMs = (player.currentPositionMs
                        - rewindMs).coerceAtLeast(0).coerceAtLeast(0)
                player.seek(rewindPositionMs)
            }
        }

    }

    /**
     * Refreshes the notification when playback starts or a pause is requested
     */
    private inner class LocalTelemetryListener : TelemetryListener {
        /**
         * Only these two events refresh the notification. Other playback changes leave it as is
         * until the next refresh.
         */
        override fun onEvent(event: TelemetryEvent) {
            if (event is PlayingEvent || event is PauseRequestedEvent) {
                refreshNotification()
            }
        }
    }

    private inner class LocalCustomCastProtocolListener : CastDataHelper.CustomProtocolListener {
        override fun onMessage(castStatus: CastStatus) {
            Log.d(TAG, "CastStatus plabackState= {" + castStatus.data.playbackState + "}")
            // Both states trigger the same refresh because getActions reads the cast playback
            // status itself. Any other state is only logged.
            if (castStatus.data.playbackState == "playing") {
                refreshNotification()
            } else if (castStatus.data.playbackState == "paused") {
                refreshNotification()
            } else {
                Log.w(TAG, "Unknown cast playbackState: "
                        + castStatus.data.playbackState)
            }
        }
    }

    /** Listener for when the notification is shown or hidden.  */
    interface NotificationListener {
        /**
         * Called when a notification is shown.
         *
         * @param notificationId The id with which the notification is posted.
         * @param notification   The [Notification] caller is to post or update.
         * @param ongoing        Whether the notification is ongoing.
         */
        fun onNotificationPosted(notificationId: Int, notification: Notification?, ongoing: Boolean) {
        }

        /**
         * Called when a notification is cancelled.
         *
         * @param notificationId The id with which the notification was posted.
         * @param dismissedByUser `true` if the notification was cancelled by the user, `false`
         * otherwise.
         */
        fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {}
    }

    /** Retrieves the data for the notification.  */
    interface MediaDescriptionAdapter {

        /**
         * Gets the content title for the current media item.
         *
         * @param player The [VDMSPlayer] for which to get content title.
         */
        fun getCurrentContentTitle(player: VDMSPlayer?): String?

        /**
         * Creates a content intent for the current media item.
         *
         * @param player The player for which to get content intent.
         * @return The content intent.
         */
        fun createCurrentContentIntent(player: VDMSPlayer?): PendingIntent?

        /**
         * Gets the content text for the current media item.
         *
         * @param player The [VDMSPlayer] for which to get content text.
         */
        fun getCurrentContentText(player: VDMSPlayer?): String?

        /**
         * Gets the sub-text for the current media item.
         *
         * @param player The [VDMSPlayer] for which to get sub-text.
         */
        fun getCurrentSubText(player: VDMSPlayer?): String? {
            return null
        }

        /**
         * Gets the large icon for the current media item.
         *
         * @param player   The player for which to get the icon.
         * @param callback [BitmapCallback] that will be invoked after asynchronous bitmap
         * preparation comes to an end. If a null bitmap is provided the large icon is
         * not set.
         * @return Bitmap for large icon of the notification. Early return if the bitmap is available
         * immediately; else return null and invoke the specified `BitmapCallback` after
         * the bitmap gets loaded.
         */
        fun getCurrentLargeIcon(player: VDMSPlayer?, callback: BitmapCallback?): Bitmap?
    }

    /**
     * Receives result of [MediaDescriptionAdapter.getCurrentLargeIcon] callback.
     */
    inner class BitmapCallback(
            private val notificationTag: Int
    ) {

        fun onBitmap(bitmap: Bitmap?) {
            // A null bitmap is ignored and the large icon stays unset.
            if (bitmap != null) {
                handler.safePost(object : SafeRunnable() {
                    override fun safeRun() {
                        // Runs on the main looper. The bitmap is used only if no newer icon
                        // request has been made since and the notification is still showing.
                        // postNotification gets the bitmap directly, so it does not request
                        // another icon and cannot loop.
                        if (this@BitmapCallback.notificationTag == this@PlayerNotificationManager.notificationTag && notificationStarted) {
                            postNotification(bitmap)
                        }
                    }
                })
            }
        }
    }

    /** Allowed notification visibility values. */
    @Retention(AnnotationRetention.SOURCE)
    annotation class Visibility

    /** Allowed notification priority values. */
    @Retention(AnnotationRetention.SOURCE)
    annotation class Priority

    /** Allowed notification channel importance values. */
    @Retention(AnnotationRetention.SOURCE)
    annotation class Importance

    companion object {
        const val ACTION_REWIND = "com.dratemex.mobile.client.android.player.rewind"
        const val ACTION_PAUSE = "com.dratemex.mobile.client.android.player.pause"
        const val ACTION_PLAY = "com.com.dratemex.mobile.client.android.player.play"
        const val ACTION_FAST_FORWARD = "com.dratemex.mobile.client.android.player.ffwd"
        const val ACTION_STOP = "com.dratemex.mobile.client.android.player.stop"
        private const val ACTION_DISMISS = "com.dratemex.mobile.client.android.player.dismiss"
        const val ACTION_CANCEL = "com.dratemex.mobile.client.android.player.cancel"

        const val TAG = "PlayerNotificationMngr"

        private val DEFAULT_SMALL_ICON: Int = R.drawable.ic_audio_notification_default

        const val EXTRA_INSTANCE_ID = "INSTANCE_ID"

        /** The default rewind increment, in milliseconds.  */
        const val DEFAULT_REWIND_MS = 10000

        /** The default fast forward increment, in milliseconds.  */
        const val DEFAULT_FAST_FORWARD_MS = 10000

        const val IMPORTANCE_UNSPECIFIED = -1000
        const val IMPORTANCE_NONE = 0
        const val IMPORTANCE_MIN = 1
        const val IMPORTANCE_LOW = 2
        const val IMPORTANCE_DEFAULT = 3
        const val IMPORTANCE_HIGH = 4
        private var instanceCounter = 0

        private fun createPlaybackActions(context: Context, instanceId: Int): Map<String, NotificationCompat.Action> {
            val actions: MutableMap<String, NotificationCompat.Action> = HashMap()
            actions[ACTION_PLAY] = NotificationCompat.Action(R.drawable.ic_play_notification,
                    context.getString(R.string.vdms_play_description),
                    createActionIntent(ACTION_PLAY, context, instanceId))
            actions[ACTION_PAUSE] = NotificationCompat.Action(R.drawable.ic_pause_notification,
                    context.getString(R.string.vdms_pause_description),
                    createActionIntent(ACTION_PAUSE, context, instanceId))
            actions[ACTION_STOP] = NotificationCompat.Action(R.drawable.ic_stop,
                    context.getString(R.string.vdms_stop_description),
                    createActionIntent(ACTION_STOP, context, instanceId))
            actions[ACTION_REWIND] = NotificationCompat.Action(R.drawable.ic_baseline_replay_10_24px,
                    context.getString(R.string.vdms_rewind_description),
                    createActionIntent(ACTION_REWIND, context, instanceId))
            actions[ACTION_FAST_FORWARD] = NotificationCompat.Action(R.drawable.ic_baseline_forward_10_24px,
                    context.getString(R.string.vdms_fastforward_description),
                    createActionIntent(ACTION_FAST_FORWARD, context, instanceId))
            actions[ACTION_CANCEL] = NotificationCompat.Action(R.drawable.ic_close,
                    context.getString(R.string.vdms_cancel_description),
                    createActionIntent(ACTION_CANCEL, context, instanceId))
            return actions
        }

        fun createWithNotificationChannel(
                context: Context,
                channelId: String?,
                @StringRes channelName: Int,
                @StringRes channelDescription: Int,
                notificationId: Int,
                mediaDescriptionAdapter: MediaDescriptionAdapter
        ): PlayerNotificationManager {
            // The channel is created with low importance before the manager is built. Posting on
            // Oreo and later needs the channel to exist.
            createNotificationChannel(
                    context,
                    channelId,
                    channelName,
                    channelDescription,
                    NotificationManagerCompat.IMPORTANCE_LOW
            )
            return PlayerNotificationManager(
                    context,
                    channelId,
                    notificationId,
                    mediaDescriptionAdapter
            )
        }

        fun createWithNotificationChannel(
                context: Context,
                channelId: String?,
                @StringRes channelName: Int,
                @StringRes channelDescription: Int,
                notificationId: Int,
                mediaDescriptionAdapter: MediaDescriptionAdapter,
                notificationListener: NotificationListener?
        ): PlayerNotificationManager {
            createNotificationChannel(
                    context,
                    channelId,
                    channelName,
                    channelDescription,
                    NotificationManagerCompat.IMPORTANCE_LOW
            )
            return PlayerNotificationManager(
                    context,
                    channelId,
                    notificationId,
                    mediaDescriptionAdapter,
                    notificationListener
            )
        }

        fun createNotificationChannel(
                context: Context,
                id: String?,
                @StringRes nameResourceId: Int,
                @StringRes descriptionResourceId: Int,
                importance: Int
        ) {
            // Channels exist only from Oreo. Below that, this does nothing and the channel id is
            // unused by the system.
            if (OSUtils.isOreoOrGreater()) {
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val notificationChannel = NotificationChannel(
                            id, context.getString(nameResourceId), importance)
                // A description resource of 0 means no description is set.
                if (descriptionResourceId != 0) {
                    notificationChannel.description = context.getString(descriptionResourceId)
                }
                notificationManager.createNotificationChannel(notificationChannel)
            }
        }

        /**
         * Creates an action intent. This intent shall be handled to process the playback action.
         */
        fun createActionIntent(action: String, context: Context, instanceId: Int): PendingIntent {
            val intent = Intent(action).setPackage(context.packageName)
            intent.putExtra(EXTRA_INSTANCE_ID, instanceId)
            val flags: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
            // The request code is the instance id, so each manager gets its own PendingIntents.
            // Extras are not part of PendingIntent matching, so with a shared request code,
            // FLAG_UPDATE_CURRENT would overwrite another instance's EXTRA_INSTANCE_ID for the
            // same action. FLAG_IMMUTABLE exists only from API 23, hence the version check.
            return PendingIntent.getBroadcast(context, instanceId, intent, flags)
        }
    }

    /**
     * This block sits after all property initializers and runs after them, so instanceId is
     * already assigned when the action intents and dismiss intent are built with it.
     */
    init {
        telemetryListener = LocalTelemetryListener()
        castProtocolListener = LocalCustomCastProtocolListener()
        handler = Handler(Looper.getMainLooper())
        notificationManagerCompat = NotificationManagerCompat.from(context)
        playbackActionReceiver = PlaybackActionReceiver()
        intentFilter = IntentFilter()
        playbackActions = createPlaybackActions(context, instanceId)
        // The filter holds every playback action plus ACTION_DISMISS. Dismiss is not in
        // playbackActions, so it never appears as a button. It only fires through the delete
        // intent and the cancel button intent.
        for (action in playbackActions.keys) {
            intentFilter.addAction(action)
        }
        dismissIntent = createActionIntent(ACTION_DISMISS, context, instanceId)
        intentFilter.addAction(ACTION_DISMISS)
    }
}
