package com.yahoo.mobile.client.android.libs.mango.core;

public final class R {

    private R() { }

    public static final class color {
        private color() { }

        public static final int palette_solid_white = 2131100807;
        public static final int palette_greeny_blue = 2131100806;

        /**
         * A color to indicate elements that are hit or marked
         */
        public static final int default_highlight_background = 2131099929;
    }

    public static final class dimen {
        private dimen() { }

        /**
         * The text size variants for the common use.
         */
        public static final int common_font_size_10sp = 2131165536;
        public static final int common_font_size_12sp = 2131165537;
        public static final int common_font_size_13sp = 2131165538;
        public static final int common_font_size_14sp = 2131165539;
        public static final int common_font_size_15sp = 2131165540;
        public static final int common_font_size_16sp = 2131165541;
        public static final int common_font_size_20sp = 2131165542;
        public static final int common_font_size_25sp = 2131165543;

        /**
         * A standard margin or padding size
         */
        public static final int common_space_4 = 2131165549;
        public static final int common_space_8 = 2131165551;
        public static final int common_space_12 = 2131165544;
        public static final int common_space_16 = 2131165545;
        public static final int common_space_24 = 2131165546;
        public static final int common_space_32 = 2131165547;
        public static final int common_space_36 = 2131165548;
        public static final int common_space_48 = 2131165550;
    }
}
