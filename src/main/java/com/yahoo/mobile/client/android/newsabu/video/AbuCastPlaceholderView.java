/*
 * A frame view holding a thumbnail image, a message and a cast route button, built from a layout
 * at construction. Every constructor ends in init, which inflates the layout into this view and
 * looks up the three children. The route button is linked to the SDK cast manager only when
 * AbuCastManager reports cast as available, so AbuCastManager.init must have run before this view
 * is created.
 */
package com.yahoo.mobile.client.android.newsabu.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.mediarouter.app.MediaRouteButton;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.yvideosdk.cast.CastManager;
import com.yahoo.mobile.common.util.ImageFetcher;

/**
 * Abu cast placeholder view.
 */

public class AbuCastPlaceholderView extends FrameLayout {
    private ImageView image;
    private TextView message;
    private MediaRouteButton mediaRouteButton;

    public AbuCastPlaceholderView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public AbuCastPlaceholderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AbuCastPlaceholderView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public AbuCastPlaceholderView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(@NonNull Context context) {
        // The layout is attached to this view as its root, so the findViewById calls below can
        // find its children.
        LayoutInflater.from(context).inflate(R.layout.view_abu_cast_placeholder, this);
        image = (ImageView) findViewById(R.id.image);
        message = (TextView) findViewById(R.id.message);
        mediaRouteButton = (MediaRouteButton) findViewById(R.id.yahoo_videosdk_chrome_cast);
        if (AbuCastManager.isCastEnabled()) {
            CastManager.getInstance().associateCastButton(mediaRouteButton);
        }
    }

    public void setImage(ImageFetcher imageFetcher, String thumbnailUrl) {
        // Loads thumbnailUrl into the image view as a blurred image, through a fetcher that the
        // caller supplies rather than one held here.
        imageFetcher.displayBlurImage(thumbnailUrl, image, 1, null);
    }

    /**
     * Both setters rely on init having found the children, which every constructor ensures.
     */
    public void setMessage(String text) {
        message.setText(text);
    }
}
