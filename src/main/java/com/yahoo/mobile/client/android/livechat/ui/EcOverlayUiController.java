/*
 * Shows one product in a small popup at the right edge of the screen. The popup slides in from the
 * right, and the user can open the product link or close it. showAtLocation first dismisses any
 * current popup, then fills in the image and price, measures the content to size the window, and
 * places it 75dp below the top. The slide-in starts once the content is attached to a window.
 * dismiss slides the content out and closes that window when the animation ends, but clears the
 * field at once, so isShowing reports false immediately.
 */
package com.yahoo.mobile.client.android.livechat.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.yahoo.mobile.client.android.livechat.R;
import com.yahoo.mobile.client.android.livechat.core.model.ec.Product;
import com.yahoo.mobile.client.android.livechat.core.model.ec.Promotion;
import com.yahoo.mobile.client.android.livechat.core.tracking.TrackingManager;
import com.yahoo.mobile.client.android.livechat.ui.util.ChrometabUtilKt;
import com.yahoo.mobile.client.android.livechat.ui.util.DisplayUtils;

import java.util.HashMap;
import java.util.Map;

class EcOverlayUiController {
    private static final String TAG = "EcOverlayUiController";

    /**
     * The current popup, or null when none is shown; isShowing depends only on this.
     */
    private PopupWindow popupWindow;
    private Activity activity;
    private String uuid;
    private long spaceId;

    public EcOverlayUiController(@NonNull Activity activity, String parentUuid, long spaceId) {
        this.activity = activity;
        this.uuid = parentUuid;
        this.spaceId = spaceId;
    }

    public void dismiss() {
        if (null != popupWindow) {
            final View view = popupWindow.getContentView();
            // A local reference keeps the old window for the end callback, because the field is
            // cleared at once and a new popup may be assigned before the slide-out finishes.
            final PopupWindow tempPopup = popupWindow;
            // Slides the content right by its own width, fully off the screen edge.
            Animator animator = ObjectAnimator.ofFloat(view, "translationX", 0, view.getWidth());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    tempPopup.dismiss();
                }
            });
            animator.start();

        }
        popupWindow = null;
    }

    public boolean isShowing() {
        return null != popupWindow;
    }

    public void showAtLocation(@NonNull Product data, @NonNull View anchor) {
        // Returns without showing anything if either argument is null.
        if (null == data || null == anchor) {
            return;
        }
        // Only one overlay is kept: any current one slides out before the new one is built.
        dismiss();
        View contentView = LayoutInflater.from(activity).inflate(R.layout.shopping_item_ovelay, null, false);
        View productContainer = contentView.findViewById(R.id.flProduct);
        // The link is stored as a view tag so the shared click listener can read it back.
        productContainer.setTag(R.id.livechat_link_url, data.getLink());
        productContainer.setOnClickListener(onClickListener);
        ImageView ivProduct = (ImageView)contentView.findViewById(R.id.ivProduct);
        TextView tvPrice = (TextView)contentView.findViewById(R.id.tvPrice);
        ImageView ivClose = (ImageView)contentView.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(onClickListener);

        String priceText = "";
        // If promotions exist, the first promotion's price is shown with the "up" string and the
        // price drawables are cleared; otherwise the current price is shown. For example, a
        // promotion price of 199 gives "$199 " followed by that string.
        if (null != data.getPromotions() && data.getPromotions().size() > 0) {
            Promotion promotion = data.getPromotions().get(0);
            priceText = String.format("$%1$d ", promotion.getPrice()) + activity.getResources().getString(R.string.up);
            tvPrice.setCompoundDrawables(null, null, null, null);
        } else {
            priceText = String.format("$%1$d", data.getCurrentPrice());
        }

        tvPrice.setText(priceText);
        Glide.with(activity)
                .load(data.getImage())
                .into(ivProduct);
        // Measures with no constraints to get the content's natural size, which is then used to
        // size the popup window.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED));
        // Hidden until attached, so it does not flash in its final position before the slide-in.
        contentView.setVisibility(View.INVISIBLE);
        final int width = contentView.getMeasuredWidth();
        final int height = contentView.getMeasuredHeight();
        contentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Removes itself, so the slide-in runs only on the first attach.
                v.removeOnAttachStateChangeListener(this);
                v.setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(v, "translationX", width, 0).start();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });

        popupWindow = new PopupWindow(contentView, width, height);

        int topMargin = DisplayUtils.toPixels(activity, 75);
        // Places the popup's right edge at the display's right edge; for example, a 1080px display
        // and 300px content give x = 780.
        int x = DisplayUtils.getDisplayWidthPixels(activity) - contentView.getMeasuredWidth();
        popupWindow.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, x, topMargin);
        popupWindow.setOutsideTouchable(false);
    }

    /**
     * One listener serves both views. A product tap logs the click and opens the stored link in a
     * custom tab; a close tap dismisses the popup.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.flProduct) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("pstaid", uuid);
                TrackingManager.logEvent("Livechatsdk_VSoverlay_Click", spaceId, true, params);
                String link = (String) v.getTag(R.id.livechat_link_url);
                ChrometabUtilKt.openUriWithChromeTab(activity,link);
            } else if (v.getId() == R.id.ivClose) {
                dismiss();
            }
        }
    };

}
