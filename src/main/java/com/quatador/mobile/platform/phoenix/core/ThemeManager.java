package com.quatador.mobile.platform.phoenix.core;

import androidx.annotation.StyleRes;

/**
 * The theme for the library's screens; 0 means the library's default theme, which the screens
 * then apply themselves. No other theme is configured in this app.
 */
public final class ThemeManager {

    private ThemeManager() {
    }

    @StyleRes
    public static int getThemeResId() {
        return 0;
    }
}
