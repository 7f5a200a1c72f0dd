/*
 * Builds one padded text button per label at construction and forwards each tap to the current
 * callback, which can be set or replaced at any time; with no callback a tap does nothing.
 */
package com.yahoo.mobile.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;

/**
 * A row of share buttons (Facebook, LINE, Tumblr, mail, WhatsApp); a tap tells the callback
 * which app was picked, by its share type (1 to 5, in that order) and name.
 */
public class ShareButtonsGroupView extends LinearLayout {
    public static final int SHARE_FACEBOOK = 1;
    public static final int SHARE_LINE = 2;
    public static final int SHARE_TUMBLR = 3;
    public static final int SHARE_MAIL = 4;
    public static final int SHARE_WHATSAPP = 5;

    public interface Callback {
        void onShareButtonClicked(int shareType, String appName);
    }

    /**
     * The button at index i reports share type i + 1, so this array must stay in the order of the
     * SHARE_ constants.
     */
    private static final int[] LABELS = {
            R.string.share_button_facebook, R.string.share_button_line, R.string.share_button_tumblr,
            R.string.share_button_mail, R.string.share_button_whatsapp};

    private Callback callback;

    public ShareButtonsGroupView(Context context) {
        this(context, null);
    }

    public ShareButtonsGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Twelve density-independent pixels in device pixels, e.g. 24 at density 2, truncated by
        // the cast.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < LABELS.length; i++) {
            final int shareType = i + 1;
            final TextView button = new TextView(context);
            button.setText(LABELS[i]);
            button.setPadding(padding, padding, padding, padding);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        // The app name passed on is the button's displayed label text, resolved
                        // from the string resource, not a fixed key.
                        callback.onShareButtonClicked(shareType, button.getText().toString());
                    }
                }
            });
            addView(button);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
