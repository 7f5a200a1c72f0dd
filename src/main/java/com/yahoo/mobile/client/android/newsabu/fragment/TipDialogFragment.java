/*
 * Shows a one-time, full-screen tip overlay as a dialog: a dimmed layer, optionally with a clear
 * circle over a highlighted spot, a Done label and a message bubble with a pointer triangle.
 * Callers build it with one of the two getInstance factories. The chosen values travel in the
 * argument Bundle and are read back in onCreateView, or from the saved state written by
 * onSaveInstanceState. createViewForType then picks the built-in layout or the Options-driven
 * layout. A tap on the overlay or a five-second timer dismisses it, and onDismiss records in
 * SharedStore that the tip was seen, so shouldShowTip can hold it back next time.
 */
package com.yahoo.mobile.client.android.newsabu.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.view.DisplayUtils;
import com.yahoo.mobile.common.store.SharedStore;
import com.yahoo.mobile.common.util.NewsLog;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements OnClickListener so the root overlay view can send its taps to dismissal.
 */
public class TipDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * The two built-in tip types share one seen flag in SharedStore; TIP_CUSTOM relies instead on
     * the key carried by its Options.
     */
    public static final int TIP_FIRST_SAVE_IN_STREAM = 0;
    public static final int TIP_FIRST_SAVE_IN_ARTICLE = 1;
    public static final int TIP_CUSTOM = 2;

    /**
     * Values stored in Options.alignToAnchor and read by the switch in createViewFromOptions.
     */
    public static final int ALIGN_HORIZONTAL = 0;
    public static final int ALIGN_VERTICAL = 1;

    /**
     * Source-only annotation that lets lint check that int parameters and the type field take one
     * of the three TIP_ values; it has no effect at run time.
     */
    @IntDef({TIP_FIRST_SAVE_IN_STREAM, TIP_FIRST_SAVE_IN_ARTICLE, TIP_CUSTOM})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TipType {
    }

    public static final String TAG = "TipDialogFragment";

    /**
     * Auto-dismiss delay in milliseconds, counted from each onCreateView call.
     */
    public static final int DEFAULT_TIMEOUT_MILI = 5000;
    /**
     * Keys shared by the argument Bundle and the saved-state Bundle, so onCreateView can read
     * either one with the same code.
     */
    private static final String KEY_HIGHLIGHT_CX = "highlight_cx";
    private static final String KEY_HIGHLIGHT_CY = "highlight_cy";
    private static final String KEY_HIGHLIGHT_R = "highlight_r";
    private static final String KEY_TIP_TYPE = "tip_type";
    private static final String KEY_OPTIONS = "tip_options";

    /**
     * Centre and radius of the cleared circle for the built-in stream tip, in the coordinates of
     * the full-screen mask; they stay 0 for custom tips, whose arguments hold no such keys.
     */
    private float highlightCenterX;
    private float highlightCenterY;
    private float highlightRadius;
    /**
     * Set only when type is TIP_CUSTOM; createViewFromOptions reads it without a null check, so it
     * must be present for that type.
     */
    private Options options;

    /**
     * Restored in onCreateView and read again in onDismiss to decide which seen flag to write.
     */
    @TipType
    public int type;

    /**
     * Factory for a built-in tip. Values go into the arguments Bundle rather than into fields, so
     * they survive the framework recreating the fragment.
     */
    public static TipDialogFragment getInstance(@TipType int type, float highlightCenterX, float highlightCenterY, float highlightRadius) {
        TipDialogFragment dialogFragment = new TipDialogFragment();
        Bundle args = new Bundle();
        args.putFloat(KEY_HIGHLIGHT_CX, highlightCenterX);
        args.putFloat(KEY_HIGHLIGHT_CY, highlightCenterY);
        args.putFloat(KEY_HIGHLIGHT_R, highlightRadius);
        args.putInt(KEY_TIP_TYPE, type);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    /**
     * Factory for a custom tip. The type is fixed to TIP_CUSTOM and the Options travel as a
     * Parcelable, so they are rebuilt through Options.CREATOR when read back.
     */
    public static TipDialogFragment getInstance(Options options) {
        TipDialogFragment dialogFragment = new TipDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_TIP_TYPE, TIP_CUSTOM);
        args.putParcelable(KEY_OPTIONS, options);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    /**
     * Returns false for TIP_CUSTOM, so callers of custom tips must check their own Options key.
     * Both built-in types read the same flag, so dismissing either one stops both; a missing flag
     * counts as not seen.
     */
    public static boolean shouldShowTip(@TipType int type) {
        if (type == TIP_CUSTOM) {
            return false;
        }
        return !SharedStore.getInstance().getBoolean("has_seen_first_save_tip", false);
    }

    /**
     * Counterpart of shouldShowTip; it does nothing for custom tips, whose key is written directly
     * in onDismiss.
     */
    private static void markTipDone(@TipType int type) {
        if (type == TIP_CUSTOM) {
            return;
        }
        SharedStore.getInstance().setBoolean("has_seen_first_save_tip", true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame and a transparent theme let the overlay view cover the screen with its own
        // dimming.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Transparent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // After recreation the saved state takes priority; on first creation the factory arguments
        // are used, and any missing float key reads as 0.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getArguments();
        highlightCenterX = bundle.getFloat(KEY_HIGHLIGHT_CX);
        highlightCenterY = bundle.getFloat(KEY_HIGHLIGHT_CY);
        highlightRadius = bundle.getFloat(KEY_HIGHLIGHT_R);

        // Falls back to the stream tip when the key is absent.
        type = bundle.getInt(KEY_TIP_TYPE, TIP_FIRST_SAVE_IN_STREAM);
        if(type == TIP_CUSTOM) {
            options = bundle.getParcelable(KEY_OPTIONS);
        }
        // The isAdded check skips dismissal once the fragment is already gone. The state-loss
        // variant allows the call even after onSaveInstanceState has run.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }
        }, DEFAULT_TIMEOUT_MILI);

        return createViewForType(inflater, container);
    }

    /**
     * Builds the overlay for the current type. TIP_CUSTOM goes to the Options layout, and
     * TIP_FIRST_SAVE_IN_ARTICLE returns null, so the dialog gets no content view. Any other value
     * falls to the stream layout: a full-screen mask with a clear circle, a Done label at top
     * right and a bubble above the highlight.
     */
    private View createViewForType(LayoutInflater inflater, ViewGroup container) {
        Context context = getContext();

        Resources res = context.getResources();

        switch (type) {
            case TIP_CUSTOM:
                return createViewFromOptions();
            case TIP_FIRST_SAVE_IN_ARTICLE:
                return null;
            default:
                RelativeLayout result = new RelativeLayout(context);

                // add highlight mask
                HightlightMask mask = new HightlightMask(context);
                // The mask's background is the dim tint; HightlightMask erases a circle from it at
                // the given point.
                mask.setBackgroundColor(ContextCompat.getColor(context, R.color.tip_dialog_default_mask));
                mask.setCircle(highlightCenterX, highlightCenterY, highlightRadius);
                mask.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Added first so the label and bubble are drawn on top of it.
                result.addView(mask, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // add textview with done
                AppCompatTextView tvDone = new AppCompatTextView(context);
                tvDone.setText(R.string.done);
                tvDone.setTextColor(Color.WHITE);
                // getDimension returns pixels, hence the COMPLEX_UNIT_PX unit, so the size is not
                // scaled a second time.
                tvDone.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.tip_dialog_done_textsize));
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.topMargin = res.getDimensionPixelSize(R.dimen.tip_dialog_done_margin_top);
                layoutParams.rightMargin = res.getDimensionPixelSize(R.dimen.tip_dialog_done_margin_right);
                result.addView(tvDone, layoutParams);

                // add bubble to tip
                View view = inflater.inflate(R.layout.view_text_bubble, result, false);
                TextView tvMessage = (TextView) view.findViewById(R.id.tvBubbleMsg);
                View vTriangle = view.findViewById(R.id.vTriangle);
                int triangleSize = res.getDimensionPixelSize(R.dimen.bubble_triangle_size);
                int deviceWidth = DisplayUtils.getDisplayWidthPixels(context);

                tvMessage.setText(R.string.tip_first_save_has_follow_feature);
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // Lifts the bubble off the bottom edge by the highlight's diameter less half the
                // triangle; radius 40 and triangle 20 give 80 - 10 = 70 px.
                layoutParams.bottomMargin = (int) (highlightRadius * 2) - triangleSize / 2;
                layoutParams.rightMargin = res.getDimensionPixelSize(R.dimen.tip_first_save_bubble_margin_right);
                ViewGroup.MarginLayoutParams triangleParams = (ViewGroup.MarginLayoutParams) vTriangle.getLayoutParams();
                // Lines the triangle's centre up with highlightCenterX. Width 1080, centre x 900,
                // triangle 20 and bubble right margin 30 give a right margin of 1080 - 900 - 10 -
                // 30 = 140 px.
                triangleParams.rightMargin = (int) (deviceWidth - highlightCenterX - triangleSize / 2 - layoutParams.rightMargin);
                // A clickable bubble consumes its own taps, so only taps outside it reach result's
                // listener and dismiss the dialog.
                view.setClickable(true);
                result.setOnClickListener(this);
                result.addView(view, layoutParams);

                return result;
        }
    }

    /**
     * Builds the custom overlay from options. The anchor region is the highlight circle when both
     * isHighLightAsAnchor and showHighLight are set; otherwise it is the anchor coordinates,
     * possibly with an anchor image. A padded Rect around that region decides whether the bubble
     * goes left or right of it and where its triangle sits vertically. Children are added in the
     * order mask or anchor, finger, Done label, triangle, message, which is also their drawing
     * order.
     */
    private View createViewFromOptions(){
        View resultView;
        Context context = getContext();
        Resources res = getResources();

        resultView = new RelativeLayout(context);
        View viewAnchor = null;

        // Is -1 when never set; for a highlight anchor it holds the diameter set through
        // setHighLightRadius.
        int anchorSize = Options.getAnchorSize(options);
        // This is the Options' own array; it is read here, never changed.
        int[] cordAnchor = Options.getCordAnchor(options);
        int margin = res.getDimensionPixelSize(R.dimen.tip_dialog_done_margin_right);
        int topDoneMargin = res.getDimensionPixelSize(R.dimen.tip_dialog_done_margin_top);
        // Gap kept around the anchor, used to pad anchorRect and to offset the finger.
        int margin_desc = getResources().getDimensionPixelSize(R.dimen.tooltips_anchor_margin);

        // FingerView and layout params for it. Only shown if showFingerUp was set
        RelativeLayout.LayoutParams layoutParamsFinger = null;
        View viewFinger = null;
        if (Options.isShowFingerUp(options)) {
            viewFinger = new ImageView(context);
            ((ImageView) viewFinger).setImageResource(R.drawable.ic_tv_gesture_touch);
            layoutParamsFinger = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsFinger.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParamsFinger.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            // Default finger spot: at the anchor's x and below its top by margin_desc; it is
            // replaced below when a highlight is the anchor.
            layoutParamsFinger.leftMargin = cordAnchor[0];
            layoutParamsFinger.topMargin = cordAnchor[1] + margin_desc;
        }
        int[] cord = cordAnchor;
        RelativeLayout.LayoutParams lp;
        if (Options.isHighLightAsAnchor(options) && Options.isShowHighLight(options)) {
            int[] cordHighlight = Options.getCordHighLightCenter(options);
            HightlightMask mask = new HightlightMask(context);
            // Recovers the radius from the anchor size, so setHighLightRadius(50) gives 100 / 2 =
            // 50.
            int hightLightRadius = Options.getAnchorSize(options) / 2;
            mask.setBackgroundColor(ContextCompat.getColor(context, R.color.tip_dialog_default_mask));
            mask.setCircle(cordHighlight[0], cordHighlight[1], hightLightRadius);
            ((RelativeLayout) resultView).addView(mask, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            if (Options.isShowFingerUp(options)) {
                // Places the finger left of the circle centre by twice margin_desc and below it by
                // three quarters of the radius; centre (500, 300), radius 50 and margin_desc 10
                // give left 480 and top 300 + 37 = 337.
                layoutParamsFinger.leftMargin = cordHighlight[0] - 2 * margin_desc;
                layoutParamsFinger.topMargin = cordHighlight[1] + (int) (hightLightRadius * 3.0F / 4.0F);
            }
            // top-left corner of the highlighted area, kept apart from the options' own array
            cord = new int[]{ cordHighlight[0] - hightLightRadius, cordHighlight[1] - hightLightRadius} ;
        } else {
            // Without a highlight the whole root view is tinted, with no cleared area.
            resultView.setBackgroundColor(ContextCompat.getColor(context, R.color.tip_dialog_default_mask));
            if (Options.hasAnchorResource(options)) {
                viewAnchor = new ImageView(context);
                viewAnchor.setId(R.id.tooltips_anchor);
                ((ImageView) viewAnchor).setImageResource(Options.getAnchorResource(options));
                ((ImageView) viewAnchor).setScaleType(ImageView.ScaleType.FIT_XY);

                resultView.setBackgroundColor(ContextCompat.getColor(context, R.color.tip_dialog_default_mask));

                // A negative size, such as the -1 default, lets the image keep its own size.
                int sizeParam = anchorSize >= 0 ? anchorSize : RelativeLayout.LayoutParams.WRAP_CONTENT;
                lp = new RelativeLayout.LayoutParams(sizeParam, sizeParam);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                // The image's top-left corner goes at cordAnchor, counted from the overlay's
                // top-left.
                lp.leftMargin = cordAnchor[0];
                lp.topMargin = cordAnchor[1];
                ((RelativeLayout) resultView).addView(viewAnchor, lp);
            }
        }

        // Added after the mask or anchor image so it is drawn above them.
        if (Options.isShowFingerUp(options)) {
            ((RelativeLayout) resultView).addView(viewFinger, layoutParamsFinger);
        }

        // The anchor square padded by margin_desc on each side; cord (450, 250), size 100 and
        // margin_desc 10 give Rect(440, 240, 560, 360).
        Rect anchorRect = new Rect(cord[0] - margin_desc, cord[1] - margin_desc
                , cord[0] + anchorSize + margin_desc, cord[1] + anchorSize + margin_desc);

        // close tip button
        AppCompatTextView tvDone = new AppCompatTextView(context);
        // A null or empty doneText falls back to the built-in Done string.
        String doneText = StringUtils.isEmpty(Options.getDoneText(options)) ? getString(R.string.done) : Options.getDoneText(options);
        tvDone.setText(doneText);
        tvDone.setTextColor(Color.WHITE);
        tvDone.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.tip_dialog_done_textsize));
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.topMargin = topDoneMargin;
        layout.rightMargin = margin;
        // The label is built either way but attached only when a close button is wanted. It has no
        // listener of its own, so taps on it fall through to the root view and dismiss the dialog.
        if (Options.isShowCloseButton(options)) {
            ((RelativeLayout) resultView).addView(tvDone, layout);
        }

        // bubble message
        View vTriangle = new View(context);
        int triangleSize = res.getDimensionPixelSize(R.dimen.bubble_triangle_size);

        // The id lets the message's LEFT_OF or RIGHT_OF rule refer to the triangle.
        vTriangle.setId(R.id.vTriangle);
        vTriangle.setBackgroundResource(R.drawable.bg_tip_bubble_triangle);
        RelativeLayout.LayoutParams triangleLp = new RelativeLayout.LayoutParams(triangleSize, triangleSize);
        AppCompatTextView tvMsg = new AppCompatTextView(context);
        tvMsg.setPadding(res.getDimensionPixelSize(R.dimen.tooltips_description_padding_horizontal)
                , res.getDimensionPixelSize(R.dimen.tooltips_description_padding_top)
                , res.getDimensionPixelSize(R.dimen.tooltips_description_padding_horizontal)
                , res.getDimensionPixelSize(R.dimen.tooltips_description_padding_bottom));
        // The single-argument setTextSize uses scaled pixels, unlike the Done label's pixel size.
        tvMsg.setTextSize(16);
        tvMsg.setTextColor(res.getColor(R.color.tooltips_description));
        tvMsg.setBackgroundResource(R.drawable.bg_tip_bubble_msg);
        tvMsg.setText(Options.getDescription(options));

        RelativeLayout.LayoutParams descLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int deviceWidth = DisplayUtils.getDisplayWidthPixels(context);
        int deviceHeight = DisplayUtils.getDisplayHeightPixels(context);

        //bubble message's position depends on master anchor align; only horizontal alignment is laid out
        switch(Options.getAlignToAnchor(options)) {
            case ALIGN_HORIZONTAL:
                // Picks the side with more room: the bubble goes left when the space left of
                // anchorRect is greater than the space to its right. With the Rect above on a 1080
                // px screen, 440 > 1080 - 560 = 520 is false, so it goes right.
                boolean isLeftOfCardAnchor = anchorRect.left > deviceWidth - anchorRect.right;
                triangleLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // Centres the triangle on the anchor vertically; 250 + (100 - 20) / 2 = 290.
                triangleLp.topMargin = cord[1] + (anchorSize - triangleSize) / 2;

                NewsLog.d(TAG, "createViewFromOptions leftOfAnchor = " + isLeftOfCardAnchor);

                int mesageTopMargin;
                int descBottomMargin;
                if (isLeftOfCardAnchor) {
                    vTriangle.setRotation(90);
                    //triangle sits to the left of the anchor, rotated to point at it
                    triangleLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    // A right margin equal to the distance from anchorRect.left to the screen's
                    // right edge puts the triangle's right side on the padded anchor's left edge.
                    triangleLp.rightMargin = deviceWidth - anchorRect.left;

                    // Measures the unattached message, capped to the room left of the anchor less
                    // the Done margin and the triangle, only to learn its wrapped height for
                    // centring.
                    tvMsg.measure(View.MeasureSpec.makeMeasureSpec(anchorRect.left - margin - triangleSize, View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                    descLp.addRule(RelativeLayout.LEFT_OF, R.id.vTriangle);
                    descLp.rightMargin = res.getDimensionPixelSize(R.dimen.tooltips_triangle_margin);

                    // Top and bottom of the message when centred on the anchor; cord y 250, size
                    // 100 and a measured height of 60 give top 270 and bottom 250 + 80 = 330.
                    mesageTopMargin = cord[1] + (anchorSize - tvMsg.getMeasuredHeight()) / 2;
                    descBottomMargin = cord[1] + (tvMsg.getMeasuredHeight() + anchorSize) / 2;
                } else {
                    vTriangle.setRotation(270);
                    //triangle sits to the right of the anchor, rotated to point at it
                    triangleLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    // The triangle's left side starts on the padded anchor's right edge.
                    triangleLp.leftMargin = anchorRect.right;

                    tvMsg.measure(View.MeasureSpec.makeMeasureSpec(deviceWidth - anchorRect.right - margin - triangleSize, View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                    descLp.addRule(RelativeLayout.RIGHT_OF, R.id.vTriangle);
                    descLp.leftMargin = res.getDimensionPixelSize(R.dimen.tooltips_triangle_margin);

                    mesageTopMargin = cord[1] + (anchorSize - tvMsg.getMeasuredHeight()) / 2;
                    descBottomMargin = cord[1] + (tvMsg.getMeasuredHeight() + anchorSize) / 2;
                }

                // If the centred message would run past the screen height, it is pinned to the
                // bottom with the Done label's top margin as its gap. Otherwise it keeps the
                // centred top, raised to at least topDoneMargin so it starts no higher than the
                // Done label.
                if (descBottomMargin > deviceHeight) {
                    descLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    descLp.bottomMargin = topDoneMargin;
                } else {
                    descLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    if(mesageTopMargin < topDoneMargin) {
                        descLp.topMargin = topDoneMargin;
                    } else {
                        descLp.topMargin = mesageTopMargin;
                    }
                }
                break;
            default:
                break;
        }
        // Taps that no child consumes dismiss the dialog through onClick.
        resultView.setOnClickListener(this);
        ((RelativeLayout) resultView).addView(vTriangle, triangleLp);
        ((RelativeLayout) resultView).addView(tvMsg, descLp);

        return resultView;
    }

    /**
     * Runs on every dismissal, whether from the timer, a tap or cancelling. A custom tip marks its
     * own Options key as seen. Any other case, including a custom tip without Options, goes to
     * markTipDone, which writes nothing for TIP_CUSTOM.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(type == TIP_CUSTOM && options != null) {
            SharedStore.getInstance().setBoolean(Options.getKey(options), true);
        } else {
            markTipDone(type);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putFloat(KEY_HIGHLIGHT_CX, highlightCenterX);
        outState.putFloat(KEY_HIGHLIGHT_CY, highlightCenterY);
        outState.putFloat(KEY_HIGHLIGHT_R, highlightRadius);
        outState.putInt(KEY_TIP_TYPE, type);
        if(options != null) {
            outState.putParcelable(KEY_OPTIONS, options);
        }
    }

    /**
     * Chainable settings for a custom tip: each setter returns this, and the static getters read
     * fields from the given instance, which must not be null. Its key names the SharedStore flag
     * that is set when the tip is dismissed.
     */
    public static class Options implements Parcelable {
        private final String key;

        private boolean showHighLight;
        private int[] cordHighLightCenter;

        private boolean ShowDescription;
        private String description;

        private boolean isHighLightAsAnchor;
        private int[] cordAnchor;
        private int alignToAnchor;
        private boolean showFingerUp;
        private String doneText;

        private boolean hasAnchorResource;
        private int anchorResource;
        private int anchorSize;
        private boolean showCloseButton;


        /**
         * Defaults: no highlight, anchor at (0, 0), horizontal alignment, close button shown, and
         * anchorSize -1 meaning no fixed size.
         */
        public Options(String key) {
            this.key = key;

            this.showHighLight = false;
            this.cordHighLightCenter = new int[] {0, 0};
            this.ShowDescription = false;
            this.description = null;

            this.isHighLightAsAnchor = false;
            this.cordAnchor = new int[] {0, 0};
            this.alignToAnchor = ALIGN_HORIZONTAL;
            this.showFingerUp = false;
            this.doneText = null;

            this.hasAnchorResource = false;
            this.anchorSize = -1;
            this.showCloseButton = true;
        }

        public Options setAlignToAnchor(int alignToAnchor) {
            this.alignToAnchor = alignToAnchor;
            return this;
        }

        public Options setAnchorResource(int anchorResource) {
            this.anchorResource = anchorResource;
            this.hasAnchorResource = true;
            return this;
        }

        public Options setAnchorSize(int anchorSize) {
            this.anchorSize = anchorSize;
            return this;
        }

        /**
         * Stores the caller's array itself, so later changes the caller makes to it show up in the
         * layout.
         */
        public Options setCordAnchor(int[] cordAnchor) {
            this.cordAnchor = cordAnchor;
            return this;
        }

        public Options setCordHighLightCenter(int[] cordHighLightCenter) {
            this.cordHighLightCenter = cordHighLightCenter;
            return this;
        }

        public Options setDescription(String description) {
            this.description = description;
            return this;
        }

        public Options setDoneText(String doneText) {
            this.doneText = doneText;
            return this;
        }

        public Options setHighLightAsAnchor(boolean highLightAsAnchor) {
            isHighLightAsAnchor = highLightAsAnchor;
            return this;
        }

        /**
         * Stores the diameter as the anchor size; the layout halves it again to draw the circle.
         */
        public Options setHighLightRadius(int radius) {
            setAnchorSize(radius * 2);
            return this;
        }

        public Options setShowCloseButton(boolean showCloseButton) {
            this.showCloseButton = showCloseButton;
            return this;
        }

        public Options setShowDescription(boolean showDescription) {
            ShowDescription = showDescription;
            return this;
        }

        public Options setShowFingerUp(boolean showFingerUp) {
            this.showFingerUp = showFingerUp;
            return this;
        }

        public Options setShowHighLight(boolean showHighLight) {
            this.showHighLight = showHighLight;
            return this;
        }


        public static int getAlignToAnchor(Options options) {
            return options.alignToAnchor;
        }

        public static int getAnchorResource(Options options) {
            return options.anchorResource;
        }

        public static int getAnchorSize(Options options) {
            return options.anchorSize;
        }

        public static int[] getCordAnchor(Options options) {
            return options.cordAnchor;
        }

        public static int[] getCordHighLightCenter(Options options) {
            return options.cordHighLightCenter;
        }

        public static String getDescription(Options options) {
            return options.description;
        }

        public static String getDoneText(Options options) {
            return options.doneText;
        }

        public static boolean hasAnchorResource(Options options) {
            return options.hasAnchorResource;
        }

        public static boolean isHighLightAsAnchor(Options options) {
            return options.isHighLightAsAnchor;
        }

        public static String getKey(Options options) {
            return options.key;
        }

        public static boolean isShowCloseButton(Options options) {
            return options.showCloseButton;
        }

        public static boolean isShowFingerUp(Options options) {
            return options.showFingerUp;
        }

        public static boolean isShowHighLight(Options options) {
            return options.showHighLight;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.key);
            dest.writeByte(this.showHighLight ? (byte) 1 : (byte) 0);
            dest.writeIntArray(this.cordHighLightCenter);
            dest.writeByte(this.ShowDescription ? (byte) 1 : (byte) 0);
            dest.writeString(this.description);
            dest.writeByte(this.isHighLightAsAnchor ? (byte) 1 : (byte) 0);
            dest.writeIntArray(this.cordAnchor);
            dest.writeInt(this.alignToAnchor);
            dest.writeByte(this.showFingerUp ? (byte) 1 : (byte) 0);
            dest.writeByte(this.hasAnchorResource ? (byte) 1 : (byte) 0);
            dest.writeInt(this.anchorResource);
            dest.writeInt(this.anchorSize);
            dest.writeString(this.doneText);
            dest.writeByte(this.showCloseButton ? (byte) 1 : (byte) 0);
        }

        /**
         * Reads fields in the same order writeToParcel wrote them; a non-zero byte means true.
         */
        public Options(Parcel in) {
            this.key = in.readString();
            this.showHighLight = in.readByte() != 0;
            this.cordHighLightCenter = in.createIntArray();
            this.ShowDescription = in.readByte() != 0;
            this.description = in.readString();
            this.isHighLightAsAnchor = in.readByte() != 0;
            this.cordAnchor = in.createIntArray();
            this.alignToAnchor = in.readInt();
            this.showFingerUp = in.readByte() != 0;
            this.hasAnchorResource = in.readByte() != 0;
            this.anchorResource = in.readInt();
            this.anchorSize = in.readInt();
            this.doneText = in.readString();
            this.showCloseButton = in.readByte() != 0;
        }

        /**
         * Lets getParcelable rebuild Options from the Bundle, as the Parcelable contract requires.
         */
        public static final Parcelable.Creator<Options> CREATOR = new Parcelable.Creator<Options>() {
            @Override
            public Options createFromParcel(Parcel source) {
                return new Options(source);
            }

            @Override
            public Options[] newArray(int size) {
                return new Options[size];
            }
        };
    }


    /**
     * Full-screen view whose background is the dim tint; onDraw erases one circle from it so the
     * content beneath shows through.
     */
    public static class HightlightMask extends View {

        private float cx;
        private float cy;
        private float r;

        private Paint hightlightPaint = new Paint();

        public HightlightMask(Context context) {
            super(context);

            // CLEAR mode sets every pixel the circle covers to transparent, whatever the paint
            // colour.
            hightlightPaint.setColor(Color.TRANSPARENT);
            hightlightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        /**
         * Only stores the circle; it is drawn on the next onDraw.
         */
        public void setCircle(float cx, float cy, float r) {
            this.cx = cx;
            this.cy = cy;
            this.r = r;
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int width = getWidth();
            int height = getHeight();
            // Nothing is drawn before the view has been given a size.
            if (width == 0 || height == 0) {
                return;
            }
            canvas.drawCircle(cx, cy, r, hightlightPaint);
        }
    }

    /**
     * Reached from onClick on both of its paths; the state-loss variant lets the dismissal go
     * ahead even after state has been saved.
     */
    private void onClick$swazzle0(View v) {
        dismissAllowingStateLoss();
    }

    public static long $_classId = 3664723471L;

    public long $_getClassId() {
        return $_classId;
    }

    @Override
    public void onClick(View v) {
        // When $_getClassId returns a value other than the static $_classId, the click skips the
        // ViewSwazzledHooks pre-click call and goes straight to dismissal; otherwise the hook runs
        // first.
        if ($_getClassId() != $_classId) {
            onClick$swazzle0(v);
            return;
        }
        ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
        onClick$swazzle0(v);
    }
}
