/*
 * bind swaps the content-change listener to the new player and calls showMoreInfo right away, so a
 * break already in progress gets the control. showMoreInfo sets the label, shows the view and
 * installs a click handler. That handler reads the player and break item when tapped, logs a tap
 * event and launches a view intent for a click URL that is not empty. Each content change either
 * hides the view or runs showMoreInfo again.
 */
package com.dratemex.mobile.client.android.player.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.dratemex.mobile.client.android.analytics.events.player.AdMoreInfoButtonTapEvent;
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.listeners.PlaybackEventListener;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

/**
 * Control shown during ad breaks that opens the ad's click URL when tapped.
 */
public class MoreInfoView extends AppCompatTextView implements IPlayerControl {
    /**
     * One instance is kept so bind can remove it from the previous player.
     */
    public ContentChangeListener listener = new ContentChangeListener();
    @Nullable
    public VDMSPlayer player;

    public MoreInfoView(Context context) {
        super(context);
    }

    public MoreInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoreInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public PlayerView parentPlayerView() {
        return PlayerControlUtil.findPlayerView(this);
    }

    @Override
    public boolean isValidPlayer(VDMSPlayer player) {
        return PlayerControlUtil.isPlayerAvailable(this, player);
    }

    @Override
    public void bind(@Nullable VDMSPlayer player) {
        if (this.player != null) {
            this.player.removePlaybackEventListener(listener);
        }

        this.player = player;

        // Binding null only removes the listener. The view's visibility and click handler stay as
        // they were.
        if (player != null) {
            showMoreInfo();
            player.addPlaybackEventListener(listener);
        }
    }

    public void showMoreInfo() {
        // With no current break item, nothing changes, including any text, visibility or click
        // handler set earlier.
        if (player != null && player.getCurrentBreakItem() != null) {
            setText(getResources().getString(R.string.vdms_acc_view_chrome_ad_more_info));
            setVisibility(VISIBLE);

            // Each call replaces the previous click handler. The handler reads player and break
            // state at tap time, not at install time.
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls the Embrace SDK hook before any of the tap handling below.
                    ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
                    // The player may have been unbound to null after this handler was installed.
                    if (player == null) {
                        return;
                    }
                    // The tap event is logged on every tap, even when there is no URL to open.
                    player.logEvent(new AdMoreInfoButtonTapEvent(player.getCurrentMediaItem(), player.getCurrentBreakItem()));
                    Context context = v.getContext();
                    // The click URL is opened only when the break item, its config and a non-empty
                    // URL all exist. Otherwise the tap just logs.
                    if (player.getCurrentBreakItem() != null && player.getCurrentBreakItem().getConfig() != null &&
                            !TextUtils.isEmpty(player.getCurrentBreakItem().getConfig().getClickUrl())) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(player.getCurrentBreakItem().getConfig().getClickUrl()));
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Shows the control for the current content type and hides it otherwise.
     */
    public class ContentChangeListener extends PlaybackEventListener.Base {
        @Override
        public void onContentChanged(int contentType, MediaItem mediaItem, @Nullable BreakItem breakItem) {
            super.onContentChanged(contentType, mediaItem, breakItem);
            // A change whose type differs from the player's current content type, or a change
            // while no break item is current, hides the control. Otherwise showMoreInfo decides,
            // which shows it only while a break item exists.
            if (player == null || player.getCurrentBreakItem() == null || player.getCurrentContentType() != contentType) {
                setVisibility(GONE);
            } else {
                showMoreInfo();
            }
        }
    }
}
