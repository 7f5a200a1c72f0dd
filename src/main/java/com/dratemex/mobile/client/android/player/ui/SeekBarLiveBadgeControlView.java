/*
 * A live badge that jumps to the live edge on click and tracks whether the user is still there. A
 * click seeks to the current wall-clock time in milliseconds, sets onLiveEdge and reflectively
 * calls resetPlay on each sibling view and on each child of any sibling Toolbar, which moves seek
 * bars such as SeekBarControlView back to the edge. bind moves a ScrubListener to the new player
 * in the shared PlayerScrubManager. Scrub start and progress then clear onLiveEdge, and scrub end
 * sets it again when the chosen point is near the current time.
 */
package com.dratemex.mobile.client.android.player.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.ui.widget.PlayerScrubManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SeekBarLiveBadgeControlView extends LiveBadgeControlView {
    /**
     * Set from the media item only when live scrubbing applies; used to turn scrub positions into
     * absolute seconds.
     */
    public long eventStart;
    public final ScrubListener scrubListener = new ScrubListener();
    public final PlayerScrubManager scrubManager = PlayerScrubManager.getInstance();
    public boolean liveScrubbingAllowed = false;

    public SeekBarLiveBadgeControlView(Context context) {
        this(context, null);
    }

    public SeekBarLiveBadgeControlView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public SeekBarLiveBadgeControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player == null) return;
                player.seek(getCurrentSystemTimeInSec() * 1000); // seek positions are in milliseconds

                onLiveEdge = true;
                // Walks every child of the parent, this badge included, and one level into
                // toolbars.
                ViewGroup vg = (ViewGroup) view.getParent();
                for (int i = 0; i < vg.getChildCount(); ++i) {
                    View v = vg.getChildAt(i);
                    if (v instanceof Toolbar) {
                        ViewGroup gt = (Toolbar) v;
                        for (int j = 0; j < gt.getChildCount(); ++j) {
                            View vb = gt.getChildAt(j);
                            invokeResetPlay(vb);
                        }
                    } else {
                        invokeResetPlay(v);
                    }
                }
            }
        });
    }

    @Override
    public boolean isLive(boolean isLive) {
        // Non-short-circuit AND: true only when both the stored flag and the argument are true.
        return this.isLive & isLive;
    }

    private long getCurrentSystemTimeInSec() {
        // System.currentTimeMillis() is milliseconds since January 1, 1970.
        return System.currentTimeMillis() / 1000;
    }

    @Override
    public void bind(VDMSPlayer player) {

        // Live scrubbing support
        if(null != this.player) {
            // Must run before super.bind replaces this.player, or the listener stays registered on
            // the old player.
            this.scrubManager.removeListener(this.player, this.scrubListener);
        }

        super.bind(player);

        if(null != this.player) {
            MediaItem item = this.player.getCurrentMediaItem();
            liveScrubbingAllowed = item != null ? item.isLiveScrubbingAllowed() : false;
            boolean isLiveScrubbing = (this.player.isLive() && liveScrubbingAllowed) ? true : false;

            if(isLiveScrubbing) {
                eventStart = item.getEventStart();
            }
        }
        // Registers for the player now bound.
        this.scrubManager.addListener(this.player, this.scrubListener);
    }

    public class ScrubListener implements PlayerScrubManager.PlayerScrubListener {
        @Override
        public void onScrubStart(long position, long maxPosition) {
            onLiveEdge = false;
        }

        @Override
        public void onScrubEnd(long position, long maxPosition) {
            // Near the edge means within 4 seconds: now 10000, eventStart 9000 and position 998
            // give |10000 - 9998| = 2, so onLiveEdge becomes true.
            onLiveEdge = Math.abs(getCurrentSystemTimeInSec() - (eventStart + position)) < 4;
        }

        @Override
        public void onScrubProgress(long position, long maxPosition) {
            onLiveEdge = false;
        }
    }

    /**
     * getDeclaredMethod searches only the view's own class, not its superclasses, so a view
     * without its own resetPlay, like this badge, is skipped. Any reflection failure is logged at
     * debug level and ignored.
     */
    private static void invokeResetPlay(View v) {
        Method method = null;
        try {
            Class<?> cls = v.getClass();
            method = cls.getDeclaredMethod("resetPlay");
            method.invoke(v);
        } catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException nse) {
            // do nothing
            Log.d("SeekBarLiveBadge", "known exception... do nothing");
        }
    }
}
