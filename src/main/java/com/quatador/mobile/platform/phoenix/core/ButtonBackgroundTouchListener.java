package com.quatador.mobile.platform.phoenix.core;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.core.graphics.ColorUtils;

/**
 * Press feedback for a dialog button: while pressed its background takes a darker shade of the
 * theme's button colour. The touch is not consumed, so the click still happens.
 */
public class ButtonBackgroundTouchListener implements View.OnTouchListener {

    public final Resources.Theme theme;
    public final TypedValue typedValue;
    public final Button button;

    public ButtonBackgroundTouchListener(Resources.Theme theme, TypedValue typedValue, Button button) {
        this.theme = theme;
        this.typedValue = typedValue;
        this.button = button;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            apply(ColorUtils.blendARGB(typedValue.data, Color.BLACK, 0.2f));
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            apply(typedValue.data);
        }
        return false;
    }

    void apply(int color) {
        CustomDialogHelper.setBackgroundColor(button.getBackground(), color);
    }
}
