package com.quatador.mobile.platform.phoenix.core;

import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.Button;

/**
 * Press feedback for a dialog button: while pressed its border and text take a darker shade of the
 * theme's button colour. The touch is not consumed, so the click still happens.
 */
public class ButtonStrokeTouchListener extends ButtonBackgroundTouchListener {

    public ButtonStrokeTouchListener(Resources.Theme theme, TypedValue typedValue, Button button) {
        super(theme, typedValue, button);
    }

    @Override
    void apply(int color) {
        CustomDialogHelper.setButtonBorderColor(button, color);
        button.setTextColor(color);
    }
}
