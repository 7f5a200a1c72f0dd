package com.dratemex.mobile.client.android.player.ui.accessibility;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.dratemex.mobile.client.android.player.ui.R;

/**
 * Class containing static methods related to Accessibility.
 */
public class UIAccessibilityUtil extends AccessibilityUtil {

    /**
     * Content descriptions and their string resources.
     */
    public enum ContentDescription {
        /**
         * Each constant holds only a string resource id; the text is resolved when it is applied,
         * through the target view's resources.
         */
        PLAY(R.string.vdms_acc_play),
        PAUSE(R.string.vdms_acc_pause),
        REPLAY_VIDEO(R.string.vdms_acc_replay),
        TIME_REMAINING(R.string.vdms_acc_time_remaining),
        VIDEO_PROGRESS(R.string.vdms_acc_video_progress),
        AD_PROGRESS(R.string.vdms_acc_ad_progress),
        AD_SLUG(R.string.vdms_acc_ad_slug),
        AD_SLUG_MULTIPLE(R.string.vdms_acc_ad_slug_multiple),
        FULLSCREEN_MODE(R.string.vdms_acc_fullscreen_mode),
        WINDOWED_MODE(R.string.vdms_acc_windowed_mode),
        TO_FULLSCREEN(R.string.vdms_acc_to_fullscreen),
        TO_WINDOWED(R.string.vdms_acc_to_windowed),
        CLOSED_CAPTIONS_ENABLED(R.string.vdms_acc_closed_captions_enabled),
        CLOSED_CAPTIONS_DISABLED(R.string.vdms_acc_closed_captions_disabled),
        MUTE_ENABLED(R.string.vdms_acc_mute_enabled),
        MUTE_DISABLED(R.string.vdms_acc_mute_disabled),
        DEBUG_SETTINGS(R.string.vdms_acc_debug_settings),
        LOADING(R.string.vdms_acc_loading),
        MULTI_AUDIO(R.string.vdms_acc_multi_audio_control),
        SEEK_BAR(R.string.vdms_acc_seek_bar),
        POPOUT(R.string.vdms_acc_popout),
        PLAYER_VIEW_CONTAINER(R.string.player_view_container_desc),
        CONTROLS_SHOWN(R.string.control_shown),
        CONTROLS_HIDDEN(R.string.control_hidden);

        private final int stringResId;

        ContentDescription(int stringResId) {
            this.stringResId = stringResId;
        }

        private int getStringResId() {
            return stringResId;
        }
    }

    /**
     * Sets the view's content description from the given string resource,
     * formatted with the arguments if any are given.
     */
    public static void setContentDescription(View view,
            ContentDescription contentDescription, String... args) {
        // A null description or a null view leaves the view's current content description
        // unchanged rather than clearing it.
        if (contentDescription == null) {
            return;
        }
        int stringResId = contentDescription.getStringResId();

        if (view == null) {
            return;
        }

        Resources resources = view.getResources();
        if (resources == null) {
            return;
        }

        // Throws Resources.NotFoundException if the id is not present in these resources.
        String description = resources.getString(stringResId);

        // Without arguments the resource text is used as is, so a literal '%' in it is never
        // parsed as a format specifier. With arguments, fewer than the string's specifiers throws
        // MissingFormatArgumentException, and extra arguments are ignored.
        if (args != null && args.length > 0) {
            description = String.format(description, (Object[]) args);
        }

        view.setContentDescription(description);
    }

    /** Whole hours of the given seconds, or null if there are none. */
    public static String getTimeWatchedForAccessibilityHours(int curTime) {
        // Integer division drops the remainder. For example 3725 s gives 1 hour, and anything
        // under 3600 s gives null.
        int nHours = (curTime / 60) / 60;
        return (nHours > 0) ? nHours + "" : null;
    }

    /** Minutes part of the given seconds, or null if there are neither hours nor minutes. */
    public static String getTimeWatchedForAccessibilityMinutes(int curTime) {
        // For example 3725 s gives 62 % 60 = "2". A zero minute part is still returned when there
        // are hours (3605 s gives "0"), so null only means under 60 s.
        int nMinutes = (curTime / 60) % 60;
        return (((curTime / 60) / 60 > 0) || (nMinutes > 0)) ? nMinutes + "" : null;
    }

    /** Seconds part of the given seconds. */
    public static String getTimeWatchedForAccessibilitySeconds(int curTime) {
        // Never null. For example 3725 s gives "5", and a negative input gives a negative
        // remainder such as "-5".
        int nSeconds = (curTime % 60);
        return nSeconds + "";
    }

    /**
     * Notifies viewer about transition to full-screen mode (by accessibility announcements).
     *
     * @param view the view
     */
    public static void notifyUserFullscreen(View view) {
        // The text is read from the context and passed on as an announcement; the view's own
        // content description is not changed.
        ContentDescription contentDescription = ContentDescription.FULLSCREEN_MODE;

        if (view == null) {
            return;
        }

        Context context = view.getContext();
        String text = context.getString(contentDescription.getStringResId());

        notifyUserForAction(view, text);
    }

    /**
     * Notifies viewer about transition to windowed mode (by accessibility announcements).
     *
     * @param view the view
     */
    public static void notifyUserWindowed(View view) {
        // Same as notifyUserFullscreen, but with the windowed-mode text.
        ContentDescription contentDescription = ContentDescription.WINDOWED_MODE;

        if (view == null) {
            return;
        }

        Context context = view.getContext();
        String text = context.getString(contentDescription.getStringResId());

        notifyUserForAction(view, text);
    }

    /**
     * Sets content description on closed caption button based on its current state.
     *
     * @param view the view
     * @param closedCaptionsOn the closed captions state
     */
    public static void setContentDescriptionClosedCaptions(View view, boolean closedCaptionsOn) {
        ContentDescription contentDescription = closedCaptionsOn ?
                ContentDescription.CLOSED_CAPTIONS_ENABLED
                : ContentDescription.CLOSED_CAPTIONS_DISABLED;

        setContentDescription(view, contentDescription);
    }

    /**
     * Sets content description of control panel when it is hidden.
     *
     * @param view the view
     */
    public static void setContentDescriptionControlsHidden(View view) {
        ContentDescription contentDescription = ContentDescription.CONTROLS_HIDDEN;

        setContentDescription(view, contentDescription);
    }

    /**
     * Sets content description of control panel when it is shown.
     *
     * @param view the view
     */
    public static void setContentDescriptionControlsShown(View view) {
        ContentDescription contentDescription = ContentDescription.CONTROLS_SHOWN;

        setContentDescription(view, contentDescription);
    }

    /**
     * Sets content description on debug toggle button.
     *
     * @param view the view
     */
    public static void setContentDescriptionDebugSettings(View view) {
        ContentDescription contentDescription = ContentDescription.DEBUG_SETTINGS;

        setContentDescription(view, contentDescription);
    }

    /**
     * Sets content description on windowed button.
     *
     * @param view the view
     */
    public static void setContentDescriptionFullscreen(View view) {
        // While in full screen the button is described by what tapping it does, which is going
        // back to windowed mode.
        ContentDescription contentDescription = ContentDescription.TO_WINDOWED;

        setContentDescription(view, contentDescription);
    }

    /**
     * Sets content description on progress bar.
     *
     * @param view the view
     */
    public static void setContentDescriptionLoading(View view) {
        ContentDescription contentDescription = ContentDescription.LOADING;

        setContentDescription(view, contentDescription);
    }

    /**
     * Sets content description on multi audio button.
     *
     * @param view the view
     */
    public static void setContentDescriptionMultiAudio(View view) {
        ContentDescription contentDescription = ContentDescription.MULTI_AUDIO;

        setContentDescription(view, contentDescription);
    }


    /**
     * Sets content description on audio mute button based on its current state.
     *
     * @param view the view
     * @param soundOn is sound state
     */
    public static void setContentDescriptionMuteState(View view, boolean soundOn) {
        ContentDescription contentDescription = soundOn
                ? ContentDescription.MUTE_ENABLED
                : ContentDescription.MUTE_DISABLED;

        setContentDescription(view, contentDescription);
    }

    /**
     * Sets content description on pause button.
     *
     * @param view the view
     */
    public static void setContentDescriptionPause(View view) {
        ContentDescription contentDescription = ContentDescription.PAUSE;

        setContentDescription(view, contentDescription);
    }

    /**
     * Sets content description on play button.
     *
     * @param view the view
     */
    public static void setContentDescriptionPlay(View view) {
        ContentDescription contentDescription = ContentDescription.PLAY;

        setContentDescription(view, contentDescription);
    }

    /**
     * Sets content description on the player view container.
     *
     * @param view the view
     */
    public static void setContentDescriptionPlayerView(View view) {
        ContentDescription contentDescription = ContentDescription.PLAYER_VIEW_CONTAINER;

        setContentDescription(view, contentDescription);
    }

    /**
     * Sets content description on popout button.
     *
     * @param view the view
     */
    public static void setContentDescriptionPopOut(View view) {
        ContentDescription contentDescription = ContentDescription.POPOUT;

        setContentDescription(view, contentDescription);
    }

    /**
     * Sets content description on replay button.
     *
     * @param view the view
     */
    public static void setContentDescriptionReplay(View view) {
        ContentDescription contentDescription = ContentDescription.REPLAY_VIDEO;

        setContentDescription(view, contentDescription);
    }

    /**
     * Sets content description on seek bar.
     *
     * @param view the view
     */
    public static void setContentDescriptionSeekbar(View view) {
        ContentDescription contentDescription = ContentDescription.SEEK_BAR;

        setContentDescription(view, contentDescription);
    }

    /**
     * Sets content description for time remaining.
     *
     * @param view the view
     * @param positionMs the current position in milliseconds
     * @param durationMs the duration in milliseconds
     */
    public static void setContentDescriptionTimeRemaining(View view, long positionMs, long durationMs) {
        // The cast applies to the millisecond difference before the division. For example duration
        // 200000 and position 74500 give 125500 ms, which is 125 s. A position past the duration
        // gives a negative value.
        int time = (int) (durationMs - positionMs) / 1000;
        String seconds = getTimeWatchedForAccessibilitySeconds(time);
        String minutes = getTimeWatchedForAccessibilityMinutes(time);
        String hours = getTimeWatchedForAccessibilityHours(time);

        // The view must be non-null here; unlike setContentDescription, this method reads its
        // context before any null check.
        String zeroString = view.getContext().getString(R.string.vdms_acc_string_zero);

        // Hours are null under an hour and minutes under a minute. Each is replaced by the zero
        // text so all three format arguments are present. For example 125 s gives zero, "2", "5".
        if (hours == null) {
            hours = zeroString;
        }

        if (minutes == null) {
            minutes = zeroString;
        }

        if (seconds == null) {
            seconds = zeroString;
        }

        ContentDescription contentDescription = ContentDescription.TIME_REMAINING;
        // The order hours, minutes, seconds must match the placeholders in the TIME_REMAINING
        // string.
        setContentDescription(view, contentDescription, hours, minutes, seconds);
    }

    /**
     * Sets content description for video progress.
     *
     * @param view the view
     * @param args the arguments
     */
    public static void setContentDescriptionVideoProgress(View view, String... args) {
        ContentDescription contentDescription = ContentDescription.VIDEO_PROGRESS;

        setContentDescription(view, contentDescription, args);
    }

    /**
     * Sets content description on full-screen button.
     *
     * @param view the view
     */
    public static void setContentDescriptionWindowed(View view) {
        // While windowed the button is described by what tapping it does, which is going to full
        // screen.
        ContentDescription contentDescription = ContentDescription.TO_FULLSCREEN;

        setContentDescription(view, contentDescription);
    }
}
