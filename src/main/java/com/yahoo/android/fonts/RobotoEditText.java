/*
 * An AppCompatEditText whose three standard constructors only pass through to the superclass, so
 * it can be created in code or inflated from layout XML.
 */
package com.yahoo.android.fonts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class RobotoEditText extends AppCompatEditText {

    public RobotoEditText(Context context) {
        super(context);
    }

    public RobotoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RobotoEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
