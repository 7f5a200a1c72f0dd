/*
 * Abstract AppCompatTextView base that adds no behavior of its own; its three constructors pass
 * the context, attributes and default style straight to the superclass.
 */
package com.yahoo.mobile.client.android.yvideosdk.ui.android;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The base of the SDK's video text views (titles, descriptions).
 */
public abstract class BaseVideoTextView extends AppCompatTextView {

    public BaseVideoTextView(Context context) {
        super(context);
    }

    public BaseVideoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseVideoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
