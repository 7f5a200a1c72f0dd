package com.yahoo.mobile.client.android.oauth;

public final class R {
    private R() {}

    public static final class bool {
        public static final int ENABLE_CIPHER=2131034114;
        public static final int FILE_LOGGING_ENABLED=2131034117;

        private bool() {}
    }
    public static final class color {
        public static final int almost_fully_transparent_background=2131099681;
        public static final int black=2131099721;
        public static final int blue=2131099723;
        public static final int gray=2131100252;
        public static final int green=2131100253;
        public static final int label_txt_blue=2131100272;
        public static final int login_background_dark=2131100285;
        public static final int login_footer_dark=2131100286;
        public static final int nav_btn_color_selector=2131100799;
        public static final int nav_text_purple=2131100800;
        public static final int popup_background_gray=2131100951;
        public static final int red=2131101007;
        public static final int screen_background_black=2131101011;
        public static final int solid_blue=2131101078;
        public static final int solid_green=2131101079;
        public static final int solid_orange=2131101080;
        public static final int solid_red=2131101081;
        public static final int solid_white=2131101082;
        public static final int solid_yellow=2131101083;
        public static final int translucent_background=2131101160;
        public static final int transparent_background=2131101162;
        public static final int yahoo_purple=2131101218;
        public static final int yapps_purple_accent=2131101244;
        public static final int yellow=2131101245;

        private color() {}
    }
    public static final class drawable {
        public static final int back_arrow=2131231088;
        public static final int icon=2131232873;
        public static final int nav_back=2131232988;
        public static final int nav_back_resource=2131232992;
        public static final int nav_btn=2131232993;
        public static final int nav_btn_cancel=2131232994;
        public static final int nav_btn_cancel_focus=2131232995;
        public static final int nav_btn_cancel_pressed=2131232996;
        public static final int nav_btn_cancel_selector=2131232997;
        public static final int nav_btn_focus=2131232998;
        public static final int nav_btn_pressed=2131232999;
        public static final int nav_btn_selector=2131233000;

        private drawable() {}
    }
    public static final class id {
        public static final int HeaderRoot=2131361797;
        public static final int headerImage=2131362554;
        public static final int headerImageLeft=2131362555;
        public static final int headerSubTitle=2131362556;
        public static final int headerTitle=2131362557;
        public static final int leftCancelButton=2131362758;
        public static final int leftNavButton=2131362759;
        public static final int rightCancelButton=2131363335;
        public static final int rightNavButton=2131363336;
        public static final int spinner=2131363507;
        public static final int titleSubtitle=2131363668;
        public static final int webview=2131364225;

        private id() {}
    }
    public static final class integer {
        public static final int DEBUG_LEVEL=2131427328;
        public static final int LOG_FILE_MAX_SIZE=2131427329;

        private integer() {}
    }
    public static final class layout {
        public static final int oauth=2131558810;
        public static final int share_activity_header=2131558875;
        public static final int share_activity_header_rightnav_only=2131558876;

        private layout() {}
    }
    public static final class string {
        public static final int BUILD_TYPE=2131886083;
        public static final int cancel=2131886193;
        public static final int loading=2131886854;
        public static final int ok=2131887042;
        public static final int yoauth_login_error_title=2131887812;
        public static final int yoauth_login_network_error=2131887813;
        public static final int yoauth_login_oauth_failed=2131887814;
        public static final int yoauth_login_request_token_failed=2131887815;

        private string() {}
    }
    public static final class style {
        public static final int HavHeaderTitleBaseStyle=2131951989;
        public static final int NavHeaderLeftTitleImageStyle=2131952013;
        public static final int NavHeaderTitleHighlightedStyle=2131952014;
        public static final int NavHeaderTitleImageStyle=2131952015;
        public static final int NavHeaderTitleStyle=2131952016;
        public static final int RightNavButtonStyle=2131952091;

        private style() {}
    }
}
