/*
 * Builds, plays and tears down the player for one schedule page. bindView creates the layout once
 * and hands the video area to initPlayer. initPlayer builds a play list from the program's videos
 * that have content, and starts it only if setCurrent(true) came first. While a player exists,
 * setCurrent and setMute act on it; while there is none they only store their flags. Both flags
 * survive releaseView, so the player built by the next bind starts in the same state. Player
 * callbacks report back to the schedule only when the last video completes, or when a mute change
 * differs from the stored flag.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.ui;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.ImageResolution;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.Program;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.ProgramVideo;
import com.yahoo.mobile.client.android.newsabu.video.ContentVideoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One program of the TV schedule as a pager page: the player for the program's videos (played in
 * order while the page is current) above the program's row with its reminder. The page outlives
 * its view: releaseView drops the view and player, and the next bindView builds them again.
 */
public class ProgramVideoPage {

    /** What the schedule hears from its pages. */
    public interface ProgramListEventListener {
        /** The page played its last video. */
        void onPlayListComplete(ProgramVideoPage programVideoPage);

        /** The user changed the mute state in a page's player. */
        void notifyMuteChanged(boolean mute);
    }

    private final FragmentActivity activity;
    private final Program program;
    private final int day;
    private final String date;

    @Nullable
    private IReminderStateListener reminderStateListener;
    @Nullable
    private ProgramListEventListener listener;
    @Nullable
    private ViewGroup view;
    @Nullable
    private ContentVideoManager videoManager;
    /**
     * Read by initPlayer, so a call to setCurrent before the player exists still decides whether
     * it starts.
     */
    private boolean current;
    /**
     * A new page's player starts muted until setMute says otherwise.
     */
    private boolean mute = true;

    public ProgramVideoPage(FragmentActivity activity, Program program, int day, String date) {
        this.activity = activity;
        this.program = program;
        this.day = day;
        this.date = date;
    }

    public void setReminderStateListener(@Nullable IReminderStateListener reminderStateListener) {
        this.reminderStateListener = reminderStateListener;
    }

    /** Builds the page's view (once per bind) into the container and returns it. */
    public ViewGroup bindView(ViewGroup container, @Nullable ProgramListEventListener listener) {
        this.listener = listener;
        if (view == null) {
            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundResource(R.color.bg_tv);

            // Before layout the container may still report width 0, so the screen width is used
            // instead. The height is 16:9 by integer division: 1080 gives 1080 * 9 / 16 = 607.
            int width = container.getWidth() > 0 ? container.getWidth()
                    : activity.getResources().getDisplayMetrics().widthPixels;
            int height = width * 9 / 16;
            FrameLayout videoRoot = new FrameLayout(activity);
            root.addView(videoRoot, new LinearLayout.LayoutParams(width, height));

            ProgramMediumRowView row = new ProgramMediumRowView(activity);
            // The row takes the listener only here, so setReminderStateListener must come before
            // the first bindView, or before a bind that follows releaseView, to reach it.
            row.setReminderStateListener(reminderStateListener);
            // A program with no videos leaves the row unbound.
            if (!program.getVideoList().isEmpty()) {
                row.bind(program, activity);
            }
            root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            initPlayer(videoRoot, new int[]{width, height});
            view = root;
        }
        // A built view that still has a parent is returned without being added to this container.
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    private void initPlayer(ViewGroup videoRoot, int[] size) {
        List<ContentVideoManager.UuidParam> playList = new ArrayList<>();
        for (ProgramVideo programVideo : program.getVideoList()) {
            Content content = programVideo.getVideoContent();
            if (content == null) {
                continue;
            }
            // The first thumbnail wins, then the main image. With neither, the entry carries a
            // null cover URL.
            ImageResolution cover = content.getThumbnails().size() > 0
                    ? content.getThumbnails().get(0) : content.getMainImage();
            playList.add(new ContentVideoManager.UuidParam(content.getUuid(), cover == null ? null : cover.getUrl()));
        }
        // With no playable content videoManager stays null, so setCurrent and setMute only store
        // their flags.
        if (playList.isEmpty()) {
            return;
        }
        videoManager = new ContentVideoManager();
        videoManager.initializeVideoElements("tv_schedule", videoRoot, playList, 0, activity,
                R.color.bg_tv, size, null, null, "tv-schedule");
        videoManager.setMute(mute);
        videoManager.setVideoListener(new ContentVideoManager.SimpleVideoListener() {
            @Override
            public void onComplete(List<ContentVideoManager.VideoParam> list, int playingIndex) {
                // Only the final entry ends the play list: with three videos, just playingIndex 2
                // reports completion.
                if (playingIndex == list.size() - 1 && listener != null) {
                    listener.onPlayListComplete(ProgramVideoPage.this);
                }
            }

            @Override
            public void onMuteStateChange(boolean isMute) {
                // This compares against the stored flag, so the player echoing a value that
                // setMute already stored is not reported back. The callback itself does not change
                // the field.
                if (mute != isMute && listener != null) {
                    listener.notifyMuteChanged(isMute);
                }
            }
        });
        // Honours a setCurrent(true) that arrived before the player was built.
        if (current) {
            videoManager.playVideo();
        }
    }

    /** Only the current page plays. */
    public void setCurrent(boolean current) {
        this.current = current;
        if (videoManager == null) {
            return;
        }
        if (current) {
            videoManager.playVideo();
        } else {
            videoManager.pauseVideo();
        }
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        if (videoManager != null) {
            videoManager.setMute(mute);
        }
    }

    /** Drops the view and its player; the page can be bound again. */
    public void releaseView() {
        // The player is paused before its container is unbound, then nulled, so later setCurrent
        // and setMute calls only store their flags.
        if (videoManager != null) {
            videoManager.pauseVideo();
            videoManager.unbindVideoContainer();
            videoManager = null;
        }
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
        // Current and mute are kept for the next bind; the listener must be passed again to
        // bindView.
        listener = null;
    }
}
