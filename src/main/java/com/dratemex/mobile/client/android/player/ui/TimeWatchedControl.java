/*
 * Text view that shows the elapsed playback position as MM:SS, prefixed with hours once the
 * position reaches an hour, and updates its accessibility description from both the position and
 * the duration.
 */
package com.dratemex.mobile.client.android.player.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.dratemex.mobile.client.android.player.ui.accessibility.UIAccessibilityUtil;

public class TimeWatchedControl extends PlayTimeControlView {
    public TimeWatchedControl(Context context) {
        this(context, null);
    }

    public TimeWatchedControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeWatchedControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Overrides {@link PlayTimeControlView#setPlaybackText(long, long)}  PlayTimeControlView
     * @param currentPosition the current playback position
     * @param totalDuration the playback duration
     */
    @Override
    public void setPlaybackText(long currentPosition, long totalDuration) {
        String text;
        // The cast narrows currentPosition to int before dividing by 1000, giving whole seconds.
        int totalSeconds = (int)currentPosition / 1000;
        // A zero or negative position shows 00:00.
        if(totalSeconds <= 0) {
            text = "00:00";
        } else {
            StringBuilder builder = new StringBuilder("");
            int seconds = totalSeconds % 60;
            totalSeconds /= 60;
            int minutes = totalSeconds % 60;
            // Example: 3725000 ms gives 3725 s, so seconds 5, minutes 2 and hours 1, shown as
            // 1:02:05. 125000 ms shows 02:05, with no hours part.
            int hours = totalSeconds / 60;
            if(hours > 0) {
                builder.append(String.valueOf(hours))
                        .append(":");
            }
            builder.append(String.format("%02d:%02d", minutes, seconds));
            text = builder.toString();
        }
        this.setText(text);
        // Accessibility receives the raw millisecond values, not the formatted text.
        UIAccessibilityUtil.setContentDescriptionTimeRemaining(this, currentPosition, totalDuration);
    }
}
