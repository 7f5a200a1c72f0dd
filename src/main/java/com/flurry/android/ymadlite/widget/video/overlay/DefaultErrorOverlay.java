package com.flurry.android.ymadlite.widget.video.overlay;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.flurry.android.ymadlite.widget.video.VideoNativeAdController;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

/**
 * The default error overlay, which is displayed when video player encountered runtime errors.
 * <p/>
 * It shows the given error text to the user; clicking anywhere on the overlay replays the video.
 */
public final class DefaultErrorOverlay extends VideoAdOverlay {

    /**
     * Creates an error overlay with specified parameters. The overlay will be created based on
     * given video controller and error text.
     */
    public DefaultErrorOverlay(VideoNativeAdController videoController, String errorText) {
        // The controller is kept for the click listener set in inflateIn, which calls replay() on
        // it; it must be non-null by the time the user clicks.
        mVideoController = videoController;
        mErrorText = errorText;
    }

    @Override
    public void inflateIn(FrameLayout container) {
        Context context = container.getContext();

        // Replay video on click
        container.setOnClickListener(new View.OnClickListener() {
            // Compared against $_getClassId() in onClick to decide whether the click hook runs
            // before the replay.
            public static long $_classId = 3147258248L;

            private void onClick$swazzle0(View v) {
                mVideoController.replay();
            }

            public long $_getClassId() {
                return $_classId;
            }

            // When the ids match, the hook runs first and then the replay; otherwise only the
            // replay runs. Either way replay() is called exactly once per click.
            @Override
            public void onClick(View v) {
                // Only run the click hook when this exact class handles the click
                if ($_getClassId() != $_classId) {
                    onClick$swazzle0(v);
                    return;
                }
                ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
                onClick$swazzle0(v);
            }
        });

        // Shows an error message to user in the center of video holder.
        // The text will be placed by a constructor parameter.
        TextView errorView = new TextView(context);
        // WRAP_CONTENT with CENTER gravity keeps the message centred rather than stretched over
        // the whole container.
        errorView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        // Transparent background but with white text.
        errorView.setBackground(null);
        errorView.setTextColor(Color.WHITE);
        // An empty error text leaves nothing visible, but a click on the container still replays.
        errorView.setText(mErrorText);
        container.addView(errorView);
    }

    private VideoNativeAdController mVideoController;
    private String mErrorText;
}
