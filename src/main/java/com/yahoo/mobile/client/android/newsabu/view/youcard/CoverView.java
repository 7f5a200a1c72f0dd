/*
 * Shows a CardStack cover: title, description, an image-source credit and a background image
 * fetched through ImageFetcher, with an arrow that animates in a loop. A one-time layout listener
 * stretches the image and its mask to the view's measured height. isSameData compares what is
 * currently shown against a CardStack, rebuilding the credit the same way bind does, so a caller
 * can tell whether bind would change anything.
 */
package com.yahoo.mobile.client.android.newsabu.view.youcard;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.BgImage;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.CardStack;
import com.yahoo.mobile.common.util.ImageFetcher;

import org.apache.commons.lang3.StringUtils;

public class CoverView extends FrameLayout {
    // For recognizing whether the data is the same when updating UI
    private String imageUrl = null;

    private TextView title;
    private TextView desc;
    private TextView source;
    private ImageView image;
    private ObjectAnimator animator;

    public CoverView(Context context) {
        super(context);
        init(context);
    }

    public CoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    // util
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_youcard_cover, this);

        //find view
        title = (TextView)findViewById(R.id.title);
        desc = (TextView)findViewById(R.id.desc);
        source = (TextView)findViewById(R.id.source);
        image = (ImageView)findViewById(R.id.image);

        //mask
        final View mask = findViewById(R.id.mask);

        UiUtil.setCoverMaskDrawable(mask);

        //arrow
        View arrow = findViewById(R.id.arrow);
        int arrowH = context.getResources().getDimensionPixelSize(R.dimen.youcard_cover_arrow_height);
        // Moves arrowH → 0 → arrowH over 1000 ms and repeats without end. It starts at
        // construction, is cancelled on detach and starts again on attach.
        animator = ObjectAnimator.ofFloat(arrow, "translationY", arrowH, 0, arrowH);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(1000);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();

        // Runs until the first layout with a positive measured height, then removes itself, so
        // later height changes do not resize the image or mask.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (v.getMeasuredHeight() > 0) {
                    v.removeOnLayoutChangeListener(this);

                    FrameLayout.LayoutParams layoutParams = (LayoutParams) image.getLayoutParams();
                    layoutParams.height = v.getMeasuredHeight();

                    FrameLayout.LayoutParams maskLayoutParams = (LayoutParams) mask.getLayoutParams();
                    maskLayoutParams.height = v.getMeasuredHeight();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isStarted check keeps the first attach from restarting the animator already begun in
        // init.
        if (animator != null && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    //bind data
    public void bind(CardStack data) {
        // data must be non-null; it is read without a check.
        title.setText(data.getTitle());
        desc.setText(data.getDesc());

        BgImage bgImage = data.getBgImage();
        if (bgImage != null) {
            String sourceUrl = bgImage.getSource();
            if (StringUtils.isNotEmpty(sourceUrl)) {
                // The credit is the image_source string followed by the source value; an empty or
                // null source shows "".
                source.setText(getResources().getString(R.string.image_source) + sourceUrl);
            } else {
                source.setText("");
            }

            String url = bgImage.getUrl();
            if (StringUtils.isNotEmpty(url)) {
                // imageUrl remembers the bound URL for isSameData, since the ImageView does not
                // expose which URL it shows.
                imageUrl = url;
                ImageFetcher.getInstance().displayImage(url, image);
            } else {
                // Clearing both the URL and the drawable keeps a reused view from showing the
                // previous image.
                imageUrl = null;
                image.setImageDrawable(null);
            }
        } else {
            source.setText("");
            imageUrl = null;
            image.setImageDrawable(null);
        }
    }

    public boolean isSameData(CardStack data) {
        // A null title or description never equals the shown text, so such data is always reported
        // as different.
        if (!title.getText().toString().equals(data.getTitle())) {
            return false;
        }

        if (!desc.getText().toString().equals(data.getDesc())) {
            return false;
        }

        BgImage bgImage = data.getBgImage();
        if (bgImage != null) {
            String cardSource = source.getText().toString();
            // With an empty source, bind shows "", so the expected text is "" as well.
            String dataSource = StringUtils.isNotEmpty(bgImage.getSource())
                    ? getResources().getString(R.string.image_source) + bgImage.getSource() : "";
            if (!dataSource.equals(cardSource)) {
                return false;
            }

            // Compared against the URL bind stored, which is null when the image had no URL.
            if (!StringUtils.equals(imageUrl, bgImage.getUrl())) {
                return false;
            }
        } else {
            // Without a bgImage, bind leaves the credit empty and imageUrl null, so anything else
            // means the data differs.
            if (source.length() > 0 || imageUrl != null) {
                return false;
            }
        }

        return true;
    }

}
