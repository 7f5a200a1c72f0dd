package com.dratemex.mobile.client.android.player.ui.audio

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import com.dratemex.mobile.client.android.analytics.events.player.PauseRequestedEvent
import com.dratemex.mobile.client.android.analytics.events.player.PlayerReleasedEvent
import com.dratemex.mobile.client.android.analytics.events.player.PlayingEvent
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent
import com.dratemex.mobile.client.android.player.VDMSPlayer
import com.dratemex.mobile.client.android.player.error.VDMSPlayerError
import com.dratemex.mobile.client.android.player.listeners.VDMSPlayerListener
import com.dratemex.mobile.client.android.player.ui.PlaybackUseCase
import com.dratemex.mobile.client.android.player.ui.PlayerView
import com.dratemex.mobile.client.android.player.ui.R
import com.dratemex.mobile.client.android.player.ui.notification.NotificationServiceAction
import com.dratemex.mobile.client.android.player.ui.util.SnackBar

/**
 * Audio Player view for bare-bones VDMSPlayer functionality
 *
 * This View shows an error toast with an optional retry button+callback
 * Display time default at 3 seconds
 */
open class AudioPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        PlayerView(context, attrs) {
    /**
     * Duration is in milliseconds, so 3000 gives the 3 second display time stated in the class
     * comment.
     */
    companion object {
        const val DEFAULT_ERROR_TOAST_DURATION = 3000
    }

    /**
     * Player notification icon drawable id
     */
    @DrawableRes
    var notificationIconResId: Int = R.drawable.ic_audio_notification_default

    /**
     * Player Error Overlay visibility variable
     */
    var shouldShowErrorOverlay = true

    /**
     * Default error message copy
     */
    private val defaultErrorMessage = context.getString(R.string.player_generic_error_message)

    /**
     * Default action title which is just a string that says "retry"
     */
    private val defaultAction = context.getString(R.string.unified_player_retry_text_no_questionMark)

    /**
     * Player Listener instance to show appropriate views based upon player events
     */
    private val vdmsPlayerListener = object: VDMSPlayerListener {
        // Uses the player's own error message. The other arguments keep their defaults, so a retry
        // action is offered unless the error overlay is turned off.
        override fun onPlayerErrorEncountered(playerError: VDMSPlayerError) {
            showErrorToast(errorMessage = playerError.errorMessage)
        }

        override fun onEvent(event: TelemetryEvent) {
            // Only these three events change the notification. Any other telemetry event is
            // ignored.
            when(event) {
                is PlayingEvent -> {
                    playbackUseCase.dispatchNotificationServiceAction(
                        context = context,
                        notificationAction = NotificationServiceAction.ShowNotification(
                            playerId = playerId,
                            notificationIconResId = notificationIconResId,
                            useCase = PlaybackUseCase.AUDIO))
                }
                is PauseRequestedEvent -> {
                    playbackUseCase.dispatchNotificationServiceAction(
                        context = context,
                        notificationAction = NotificationServiceAction.PauseNotification)
                }
                is PlayerReleasedEvent -> {
                    playbackUseCase.dispatchNotificationServiceAction(
                        context = context,
                        notificationAction = NotificationServiceAction.StopService)
                }
            }
        }
    }

    /**
     * When binding, add a listener to the player so that state changes can be reflected within the UI.
     */
    override fun bind(player: VDMSPlayer?) {
        super.bind(player)

        // Removing before adding keeps the listener registered at most once when the same player
        // is bound again. The listener goes on this.player as it stands after super.bind has run.
        this.player?.removeVDMSPlayerListener(vdmsPlayerListener)
        this.player?.addVDMSPlayerListener(vdmsPlayerListener)
    }

    override fun getPlaybackUseCase(): PlaybackUseCase {
        return PlaybackUseCase.AUDIO
    }

    /**
     * initView is open and runs during construction, so an override runs before the subclass's own
     * properties are initialized and must not rely on them.
     */
    init {
        initView()

        attrs?.let {
            val styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.AudioPlayerView)

            // The fallbacks match the property defaults, so an attribute left out of XML keeps the
            // default value.
            shouldShowErrorOverlay = styledAttributes.getBoolean(R.styleable.AudioPlayerView_shouldShowErrorOverlay, true)
            notificationIconResId = styledAttributes.getResourceId(R.styleable.AudioPlayerView_notificationIconSrc, notificationIconResId)

            // The TypedArray must be recycled once both attributes are read.
            styledAttributes.recycle()
        }
    }

    /**
     * Initialize view method, that sets layout resource id to default inflate layout id
     */
    open fun initView() {
        setupUiElement(R.layout.full_audio_player_layout)
    }

    /**
     * Setting up UI based on layout file which we had passed from Initialize
     */
    fun setupUiElement(@LayoutRes inflateLayoutId: Int) {
        // Inflates the layout into this view as its parent, so the layout's root is attached here.
        FrameLayout.inflate(context, inflateLayoutId, this)
    }

    /**
     * Function to hook with player and show the error toast view if
     * the shouldShowErrorOverlay flag is set true
     */
    fun showErrorToast(
            errorMessage: String = defaultErrorMessage,
            duration: Int = DEFAULT_ERROR_TOAST_DURATION,
            shouldShowRetryAction: Boolean = true,
            action: String = defaultAction) {

        // When the overlay is disabled, nothing is shown at all, including the retry action.
        if(!shouldShowErrorOverlay) {
            return
        }

        if(shouldShowRetryAction) {
            SnackBar.showWithAction(context, errorMessage, duration, action) {
                // If no player is bound when the action is tapped, the retry does nothing.
                this.player?.retry()
            }
        } else {
            SnackBar.show(context, errorMessage, duration)
        }
    }
}
