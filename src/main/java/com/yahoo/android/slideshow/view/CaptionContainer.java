/*
 * A RelativeLayout whose three standard constructors only pass through to the superclass, so the
 * caption panel can be created in code or inflated from layout XML.
 */
package com.yahoo.android.slideshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The caption panel over a slideshow photo.
 */
public class CaptionContainer extends RelativeLayout {

    public CaptionContainer(Context context) {
        super(context);
    }

    public CaptionContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaptionContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
