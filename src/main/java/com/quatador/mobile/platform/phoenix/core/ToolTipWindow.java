package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daasuu.bl.ArrowDirection;
import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;

/**
 * Tooltip popup shown below an anchor view until the user has dismissed it once for a given key.
 */
public class ToolTipWindow implements View.OnClickListener, PopupWindow.OnDismissListener {
    public static final String EDIT = "Edit";
    public static final String REMOVE = "Remove";
    public final PopupWindow popupWindow;
    public final BubbleLayout bubbleLayout;
    public final TextView tooltipText;
    public final ImageButton dismissButton;

    // Identifier used to differentiate between different usages of this tooltip (e.g. edit, remove).
    public String tooltipKey;

    /**
     * @param context context used to inflate the tooltip layout and create the popup window
     */
    public ToolTipWindow(Context context) {
        bubbleLayout = (BubbleLayout) LayoutInflater.from(context).inflate(R.layout.phoenix_tooltip_layout, null);

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.phoenixToolTipColor, outValue, true);

        bubbleLayout.setBubbleColor(outValue.data);

        tooltipText = (TextView) bubbleLayout.findViewById(R.id.tooltip_text);
        dismissButton = (ImageButton) bubbleLayout.findViewById(R.id.tooltip_dismiss);
        dismissButton.setOnClickListener(this);

        popupWindow = BubblePopupHelper.create(context, bubbleLayout);
        popupWindow.setOutsideTouchable(true);
        // Every dismissal, whether from the button or not, goes through onDismiss, which marks the
        // tooltip as seen.
        popupWindow.setOnDismissListener(this);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * showAtLocation needs the anchor's window token, so this is checked right before showing.
     */
    public boolean isAnchorViewVisible(View anchorView) {
        // Check that this view is attached to a window and that the window is visible to the user
        return anchorView.getWindowToken() != null && anchorView.getWindowVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        if (v == dismissButton) {
            dismiss();
        }
    }

    @Override
    public void onDismiss() {
        // The key must be built the same way as in showToolTip. The counter stops at 1, and once
        // it reaches 1 showToolTip no longer shows this key.
        Context context = popupWindow.getContentView().getContext();
        // Increase count of how many times this tooltip has been shown to user.
        SharedPreferences sharedPreferences = context.getSharedPreferences("phoenix_preferences", Context.MODE_PRIVATE);
        String trackerKey = "YAHOO_ACCOUNT_SHARED_PREF_ToolTipWindow" + tooltipKey;
        int numDisplayed = sharedPreferences.getInt(trackerKey, 0);
        if (numDisplayed < 1) {
            // Haven't shown tooltip enough times, update tooltip counter.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(trackerKey, numDisplayed + 1);
            editor.apply();
        }

    }

    public void showToolTip(View anchorView, String key, final Spanned text) {
        showToolTip(anchorView, key, text, 0);
    }

    /**
     * Shows the tooltip window with the given text.
     * @param anchorView View to be used to show (i.e. the view that this popup is attached to). PopupWindow will
     *                   align the arrow using the anchor view. The anchor view should not be null and must still
     *                   be visible, or the tooltip will not be able to determine its width/height/location properly.
     * @param key Identifier of this tooltip, used to determine how many times it has already been dismissed.
     * @param text text shown in the tooltip
     * @param offsetFromRight offset used to align the arrow's tip
     */
    public void showToolTip(final View anchorView, String key, final Spanned text, final int offsetFromRight) {
        Context context = anchorView.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("phoenix_preferences",
                Context.MODE_PRIVATE);
        String trackerKey = "YAHOO_ACCOUNT_SHARED_PREF_ToolTipWindow" + key;
        int numDisplayed = sharedPreferences.getInt(trackerKey, 0);
        if (numDisplayed < 1) {
            // Stored before posting so that onDismiss counts against this key. A later showToolTip
            // call overwrites it.
            tooltipKey = key;
            // Posting defers the work until after layout, when the anchor's location, width and
            // height are known.
            anchorView.post(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    anchorView.getLocationOnScreen(location);

                    bubbleLayout.setArrowDirection(ArrowDirection.TOP);

                    Resources resources = anchorView.getContext().getResources();
                    DisplayMetrics displayMetrics = resources.getDisplayMetrics();

                    // Total bubble width. For example, 200 px text width plus a 24 px button plus
                    // 2 × 8 px padding gives 240 px.
                    int width = anchorView.getContext().getResources().getDimensionPixelSize(R.dimen.phoenix_tooltip_width) +
                            anchorView.getContext().getResources().getDimensionPixelSize(R.dimen.phoenix_tooltip_dismiss_button_size) +
                            (anchorView.getContext().getResources().getDimensionPixelSize(R.dimen.phoenix_tooltip_padding) * 2);
                    if (offsetFromRight > 0) {
                        // Use this offset to align the bottom left corner of the arrow.
                        int offset = (int) (offsetFromRight * displayMetrics.density);
                        bubbleLayout.setArrowPosition(width - offset);
                    } else {
                        // Center the arrow underneath the anchor view.
                        bubbleLayout.setArrowPosition(width - (anchorView.getWidth() - anchorView.getPaddingLeft())/2);
                    }

                    tooltipText.setText(text);

                    int marginRight = anchorView.getContext().getResources().getDimensionPixelSize(R.dimen.phoenix_tooltip_margin_right);

                    if (isAnchorViewVisible(anchorView)) {
                        // The popup is centred horizontally, less marginRight, with its top three
                        // quarters down the anchor. For example, anchor top 500 and height 80
                        // gives y = 560.
                        popupWindow.showAtLocation(anchorView,
                                Gravity.TOP,
                                ((displayMetrics.widthPixels - width)/2) - marginRight,
                                location[1] + (anchorView.getHeight() * 3 / 4));
                    }
                }
            });
        }
    }
}
