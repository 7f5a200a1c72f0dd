package com.flurry.android.ymadlite.widget.video.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flurry.android.common.util.Dips;
import com.flurry.android.common.util.ImageUtils;
import com.flurry.android.internal.YahooNativeAdUnit;
import com.flurry.android.ymadlite.widget.video.VideoNativeAdController;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

/**
 * Default post play overlay, which is shown over video content after video player finished
 * playing current clip.
 * <p/>
 * It will be drawn by using its container.
 * <p/>
 * This overlay displays an image according to {@linkplain YahooNativeAdUnit#getVideoSection()}.
 * It will be automatically scaled to fit current screen view. Besides, it also displays 2 action
 * buttons for user to interact with:
 * 1. A "Replay" button for user to watch the video again.
 * 2. A "Call-to-action" button. The text on the button comes from the ad unit; the default text
 * given to the constructor is used if none is available.
 */
public final class DefaultPostPlayOverlay extends VideoAdOverlay {

    /**
     * Creates a post play overlay based on specified controller and default texts to be shown
     * on buttons.
     */
    public DefaultPostPlayOverlay(
            VideoNativeAdController videoController, String replayText, String defaultActionText) {
        mVideoController = videoController;
        mReplayText = replayText;
        mDefaultCtaText = defaultActionText;
    }

    @Override
    public void inflateIn(FrameLayout container) {
        Context context = container.getContext();
        FrameLayout.LayoutParams fillParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        ImageView backgroundImage = new ImageView(context);
        backgroundImage.setLayoutParams(fillParams);
        // Black fills the areas left empty when FIT_CENTER letterboxes the image.
        backgroundImage.setBackgroundColor(Color.BLACK);
        backgroundImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(backgroundImage);

        // The ad unit and video section are used without null checks; both must be present before
        // inflating.
        YahooNativeAdUnit adUnit = mVideoController.getNativeAdUnit();
        // Load background image
        YahooNativeAdUnit.VideoSection videoSection = adUnit.getVideoSection();
        // The pre-play image is reused as the post-play background. A null URL throws here.
        String imageUrl = videoSection.getPrePlayUrl().toString();

        ImageUtils.loadImageIntoView(backgroundImage, mVideoController.getNativeAdUnit().getAdUnitData().getId(),
                imageUrl);

        // Semi-transparent dark layer
        FrameLayout textureView = new FrameLayout(context);
        textureView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Alpha 0xbf is 191/255, so this is about 75% opaque black over the image, keeping the
        // white button text readable.
        textureView.setBackgroundColor(0xbf000000);
        container.addView(textureView);

        // Button layout
        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        container.addView(buttonLayout);

        // Common button configs
        float cornerRadius = Dips.dipsToFloatPixels(3.5f, context);
        int stroke = Dips.dipsToIntPixels(1, context);
        int buttonPadding = Dips.dipsToIntPixels(8, context);

        // Replay button
        GradientDrawable normalDraw = new GradientDrawable();
        normalDraw.setShape(GradientDrawable.RECTANGLE);
        normalDraw.setCornerRadius(cornerRadius);
        normalDraw.setColor(Color.TRANSPARENT);
        normalDraw.setStroke(stroke, Color.WHITE);
        GradientDrawable pressDraw = new GradientDrawable();
        pressDraw.setShape(GradientDrawable.RECTANGLE);
        pressDraw.setCornerRadius(cornerRadius);
        // Alpha 0x88 gives a roughly half-transparent grey fill while the button is pressed.
        pressDraw.setColor(0x88888888);
        pressDraw.setStroke(stroke, Color.WHITE);
        StateListDrawable stateButtonBackgroundDrawable = new StateListDrawable();
        // The pressed state must be added before WILD_CARD. StateListDrawable uses the first
        // matching entry, and WILD_CARD matches every state, so reversing the order would hide the
        // pressed look.
        stateButtonBackgroundDrawable.addState(new int[]{android.R.attr.state_pressed}, pressDraw);
        stateButtonBackgroundDrawable.addState(StateSet.WILD_CARD, normalDraw);
        StateListDrawable stateCtaButtonBackgroundDrawable = new StateListDrawable();
        stateCtaButtonBackgroundDrawable.addState(new int[] { android.R.attr.state_pressed }, pressDraw);
        stateCtaButtonBackgroundDrawable.addState(StateSet.WILD_CARD, normalDraw);

        Button replayButton = new Button(context);
        replayButton.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        replayButton.setBackground(stateButtonBackgroundDrawable);
        replayButton.setTextColor(Color.WHITE);
        // Size is given in pixels after converting 14dp. It scales with density but not with the
        // user's font scale.
        replayButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dips.dipsToIntPixels(14, context));
        replayButton.setText(mReplayText);
        replayButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        replayButton.setOnClickListener(new View.OnClickListener() {
            public static long $_classId = 2068943219L;

            private void onClick$swazzle0(View v) {
                // Replay in full screen when enabled, otherwise in place.
                if (mVideoController.fullScreenEnabled()) {
                    mVideoController.playInFullScreen();
                } else {
                    mVideoController.replay();
                }
            }

            public long $_getClassId() {
                return $_classId;
            }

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
        buttonLayout.addView(replayButton);

        // Call to action button
        Button ctaButton = new Button(context);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 10dp top margin separates the CTA button from the replay button above it.
        buttonParams.setMargins(0, Dips.dipsToIntPixels(10, context), 0, 0);
        ctaButton.setLayoutParams(buttonParams);

        ctaButton.setBackground(stateCtaButtonBackgroundDrawable);

        ctaButton.setTextColor(Color.WHITE);
        ctaButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dips.dipsToIntPixels(14, context));
        // Initialize CTA button text with available component in ad unit or
        // if unavailable, the video section's post play text; fall back to the default text.
        String actionText = null;
        // The ad unit's CTA text is used when a call or dynamic non-call action exists; otherwise
        // the video section's post-play string is used.
        if (adUnit.isCallActionAvailable() || adUnit.isDynamicNonCallCTAAvailable()) {
            actionText = adUnit.getCallToActionSection().getCallToActionText();
        } else {
            actionText = videoSection.getPostPlayOverlayString();
        }

        // A null or empty result falls back to the default text given to the constructor.
        actionText = TextUtils.isEmpty(actionText) ? mDefaultCtaText : actionText;
        ctaButton.setText(actionText);
        ctaButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        ctaButton.setOnClickListener(new View.OnClickListener() {
            public static long $_classId = 3797467337L;

            private void onClick$swazzle0(View v) {
                // A CTA click only notifies the controller; no URL is handled here.
                mVideoController.notifyClicked();
            }

            public long $_getClassId() {
                return $_classId;
            }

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
        buttonLayout.addView(ctaButton);
    }

    private VideoNativeAdController mVideoController;
    private String mReplayText;
    private String mDefaultCtaText;
}
