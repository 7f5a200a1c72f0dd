/*
 * Shared String and int constants with no behaviour: seven flag keys, two page-type labels, four
 * package names, and one action key with its two integer codes. Each is static final and set from
 * a literal, so each piece of code that reads one keeps its own copy of the value. Changing a
 * value therefore means rebuilding every class that uses it.
 */
package com.yahoo.mobile.client.android.newsabu.config;

public final class Constants {

    public static final String FIRST_TIME_APP_OPEN_CONTENT = "IsAppOpenedForContent";
    public static final String FIRST_TIME_APP_OPEN_STREAM = "IsAppOpenedForStream";
    public static final String FIRST_TIME_APP_OPEN_CATEGORYSETTING = "IsAppOpenedForCategorySetting";
    public static final String FIRST_TIME_APP_OPEN_TUTORIAL = "IsAppOpenedTutorial";
    public static final String FIRST_TIME_APP_OPEN_BOT = "IsAppOpenedForBot";
    public static final String VISUAL_VIEW_SWITCH_PREF_NAME = "IsVisualView";
    public static final String SHOW_MAIL_INTERSTITIAL = "ShowMailInterstitial";

    public static final String PAGETYPE_STREAM = "stream";
    public static final String PAGETYPE_CONTENT = "content";

    public static final String APP_ID_NEWSTW = "com.yahoo.mobile.client.android.newstw";
    public static final String APP_ID_WEATHER = "com.yahoo.mobile.client.android.weather";
    public static final String APP_ID_FIANCE = "com.yahoo.mobile.client.android.finance";
    public static final String APP_ID_MAIL = "com.yahoo.mobile.client.android.mail";
    public static final String MAIL_INTERSTITIAL_ACTION = "MailInterstitialAction";
    public static final int MAIL_INTERSTITIAL_ACTION_CODE_STORE = 100;
    public static final int MAIL_INTERSTITIAL_ACTION_CODE_WEB = 200;
}
