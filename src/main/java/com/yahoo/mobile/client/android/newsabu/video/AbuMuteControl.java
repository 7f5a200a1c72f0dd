/*
 * Provides a mute toggle button for a video player, keeping a mute flag, the player's mute state
 * and the button's selected state in step. The constructor unmutes the player so that it matches
 * the flag's starting value of false. Clicks and the public mute and unMute methods all go through
 * one internal pair of methods. When the state already matches, that pair does nothing. Otherwise
 * it updates the player, marks the view selected while muted and tells an optional listener the
 * new state and whether a click caused it.
 */
package com.yahoo.mobile.client.android.newsabu.video;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.yvideosdk.YVideoPlayer;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

public class AbuMuteControl extends AbuPlaybackControl<ImageView> implements View.OnClickListener {
    public static long $_classId = 2591985502L;
    private YVideoPlayer yVideoPlayer;
    private MuteStateChangeListener muteStateChangeListener;
    private boolean mute;

    public AbuMuteControl(@NonNull YVideoPlayer player) {
        yVideoPlayer = player;
        mute = false;
        yVideoPlayer.unmute();
    }

    /**
     * The early return keeps a repeated call from muting the player again or notifying the
     * listener twice. userTrigger is true only when this is reached through a click.
     */
    private void muteInternal(boolean userTrigger) {
        if (mute) {
            return;
        }
        mute = true;
        yVideoPlayer.mute();
        // The view is null until the base class inflates it. inflateView copies the flag at that
        // point, so skipping the update here loses nothing.
        View view = getView();
        if (view != null) {
            view.setSelected(true);
        }
        if (muteStateChangeListener != null) {
            muteStateChangeListener.onStateChange(mute, userTrigger);
        }
    }

    private void handleClick(View v) {
        if (mute) {
            unMuteInternal(true);
        } else {
            muteInternal(true);
        }
    }

    private void unMuteInternal(boolean userTrigger) {
        if (!mute) {
            return;
        }
        mute = false;
        yVideoPlayer.unmute();
        View view = getView();
        if (view != null) {
            view.setSelected(false);
        }
        if (muteStateChangeListener != null) {
            muteStateChangeListener.onStateChange(mute, userTrigger);
        }
    }

    public boolean isMute() {
        return mute;
    }

    public void mute() {
        muteInternal(false);
    }

    public void setStateChangeListener(MuteStateChangeListener listener) {
        muteStateChangeListener = listener;
    }

    public void unMute() {
        unMuteInternal(false);
    }

    @Override
    @NonNull
    public ImageView inflateView(@NonNull ViewGroup container) {
        ImageView imageView = new ImageView(container.getContext());
        int paddingEnd = container.getResources().getDimensionPixelSize(R.dimen.video_controller_padding_horizontal);
        int paddingBottom = container.getResources().getDimensionPixelSize(R.dimen.video_controller_padding_vertical);
        int padding = container.getResources().getDimensionPixelSize(R.dimen.video_controller_icon_padding);
        imageView.setPadding(padding, padding, paddingEnd, paddingBottom);
        imageView.setImageResource(R.drawable.ic_video_mute);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Applies the current state, so a view created after mute() was called still shows as
        // selected.
        imageView.setSelected(mute);
        imageView.setOnClickListener(this);
        return imageView;
    }

    public long $_getClassId() {
        return $_classId;
    }

    @Override
    public void onClick(View view) {
        // When $_getClassId returns a value other than the static one, the Embrace click hook is
        // skipped and the click is handled directly.
        if ($_getClassId() != $_classId) {
            handleClick(view);
            return;
        }
        ViewSwazzledHooks.OnClickListener._preOnClick(this, view);
        handleClick(view);
    }

    public interface MuteStateChangeListener {
        /**
         * onStateChange
         *
         * @param mute current mute or not
         * @param userTrigger user trigger or not
         */
        void onStateChange(boolean mute, boolean userTrigger);
    }
}
