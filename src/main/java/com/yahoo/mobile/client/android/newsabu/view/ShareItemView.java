/*
 * Inflates a layout with a share button into this frame and passes the button's clicks to an
 * optional listener. The nested interfaces declare that click callback and a share action that
 * takes a FragmentManager.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.yahoo.mobile.client.android.newsabu.R;

public class ShareItemView extends FrameLayout {
    public interface OnShareClickListener {
        void onShareClicked();
    }

    public interface Sharable {
        void onShare(FragmentManager fragmentManager);
    }

    private Button bShareBtn = null;
    private OnShareClickListener onShareClickListener = null;

    public ShareItemView(Context context) {
        super(context);
        initRes(context);
    }

    public ShareItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRes(context);
    }

    /**
     * Both constructors call this, so the click handler is attached at construction. A click made
     * while no listener is set is ignored.
     */
    private void initRes(Context context) {
        inflate(context, R.layout.view_share_content, this);
        bShareBtn = (Button) findViewById(R.id.bShare);

        bShareBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onShareClickListener != null) {
                    onShareClickListener.onShareClicked();
                }
            }
        });
    }

    /**
     * Replaces any earlier listener. Passing null stops clicks from being passed on.
     */
    public void setOnShareClickListener(OnShareClickListener listener) {
        onShareClickListener = listener;
    }
}
