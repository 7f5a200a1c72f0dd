/*
 * Shows the bound player's ad position as text by formatting its ad group index and count into the
 * vdms_acc_ad_slug_multiple string resource. bind moves the content listener from the previous
 * player to the new one and refreshes the text in between. After that, each onContentChanged
 * callback refreshes it again. The text is empty when no player is bound or when either value is
 * -1.
 */
package com.dratemex.mobile.client.android.player.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.listeners.PlaybackEventListener;

/**
 * A Ad Group View used to display ad group information
 */
public class AdGroupControlView extends AppCompatTextView implements IPlayerControl {
    public static final int DEFAULT_INDEX = 0;
    public VDMSPlayer player;

    /** Constructors **/
    public AdGroupControlView(Context context) {

        super(context);
    }

    public AdGroupControlView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public AdGroupControlView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bind(@Nullable VDMSPlayer player) {
        VDMSPlayer oldPlayer = this.player;
        // The field is set before updateAdGroupText runs, so the refresh reads the new player;
        // passing null unbinds the view and clears the text.
        this.player = player;

        if (oldPlayer != null) {
            oldPlayer.removePlaybackEventListener(playbackEventListener);
        }

        updateAdGroupText();

        if (player != null) {
            player.addPlaybackEventListener(playbackEventListener);
        }
    }

    @Override
    public PlayerView parentPlayerView() {
        return IPlayerControl.super.parentPlayerView();
    }

    @Override
    public boolean isValidPlayer(VDMSPlayer player) {
        return IPlayerControl.super.isValidPlayer(player);
    }

    /**
     * One instance is used for both adding and removing, so bind can detach it from the same
     * player it was added to.
     */
    public PlaybackEventListener playbackEventListener = new PlaybackEventListener() {
        @Override
        public void onContentChanged(int contentType, MediaItem mediaItem, @Nullable BreakItem breakItem) {
            updateAdGroupText();
        }
    };

    /** update adgroup text */
    public final void updateAdGroupText() {
        // A -1 from either getter counts as unknown; for example, an index of 2 with a count of -1
        // still blanks the text.
        if (player != null && player.getAdGroupIndex() != -1 && player.getAdGroupCount() != -1) {
            setText(getResources().getString(R.string.vdms_acc_ad_slug_multiple, String.valueOf(player.getAdGroupIndex()), String.valueOf(player.getAdGroupCount())));
        } else {
            setText("");
        }
    }
}
