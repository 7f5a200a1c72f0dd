package com.quatador.mobile.platform.phoenix.core;

import androidx.annotation.StyleRes;

/**
 * The theme the app chose for the library's screens; 0 means the library's default theme.
 */
public final class ThemeManager {

    @StyleRes
    private static int themeResId;

    private ThemeManager() {
    }

    @StyleRes
    public static int getThemeResId() {
        return themeResId;
    }

    public static void setThemeResId(@StyleRes int resId) {
        themeResId = resId;
    }
}
