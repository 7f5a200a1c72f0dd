package com.yahoo.mobile.client.android.livechat.ui.softInput;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.yahoo.mobile.client.android.livechat.ui.theme.ITheme;

/**
 * Look of the input bar: its background colour and the edit text's input type (a multi-line type
 * keeps the send button shown and Enter types a new line).
 */
public class SoftInputTheme extends ITheme {
    private final int inputBackgroundRes;
    private final int inputType;

    public SoftInputTheme(@NonNull Context context, int inputBackgroundRes, int inputType) {
        super(context);
        this.inputBackgroundRes = inputBackgroundRes;
        this.inputType = inputType;
    }

    public Drawable getInputBackground() {
        return new ColorDrawable(ContextCompat.getColor(context, inputBackgroundRes));
    }

    public int getInputType() {
        return inputType;
    }
}
