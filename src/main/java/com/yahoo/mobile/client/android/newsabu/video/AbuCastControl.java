/*
 * Supplies a cast route button for the playback control bar and links it to the video SDK's cast
 * manager. A click listener ends up on the button whether it is set before or after inflation.
 */
package com.yahoo.mobile.client.android.newsabu.video;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.mediarouter.app.MediaRouteButton;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.yvideosdk.cast.CastManager;
import com.yahoo.mobile.client.share.crashmanager.YCrashManager;

/**
 * Chromecast on the control bar.
 *
 */
public class AbuCastControl extends AbuPlaybackControl<MediaRouteButton> {
    private MediaRouteButton castButtonView;
    private View.OnClickListener onClickListener;

    public void setOnClickListener(View.OnClickListener listener) {
        // Kept so that inflateView can attach the listener when the button is created later.
        onClickListener = listener;
        if (castButtonView != null) {
            castButtonView.setOnClickListener(listener);
        }
    }

    @NonNull
    @Override
    public MediaRouteButton inflateView(@NonNull ViewGroup parent) {
        try {
            // Inflated against parent for its layout params but not attached to it.
            castButtonView = (MediaRouteButton) LayoutInflater.from(parent.getContext()).inflate(R.layout.yahoo_videosdk_view_chrome_cast_custom, parent, false);
            castButtonView.setPadding(0, 0, 0, 0);
            CastManager.getInstance().associateCastButton(castButtonView);
            if (onClickListener != null) {
                castButtonView.setOnClickListener(onClickListener);
            }

        } catch (Exception e) { // on failure hide the button and drop its listener
            setIsGone(true);

            if (castButtonView != null) {
                castButtonView.setOnClickListener(null);
            }
            // The exception is printed and reported to the crash manager as handled, not rethrown.
            e.printStackTrace();
            YCrashManager.logHandledException(e);
        }
        return castButtonView;
    }
}
