/*
 * Contract for screens that let their content set the action bar title and choose a home or back
 * icon.
 */
package com.yahoo.mobile.client.android.newsabu.activity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ActionBarController {
    int ICON_TYPE_HOME = 1;
    int ICON_TYPE_BACK = 2;

    @Retention(RetentionPolicy.SOURCE)
    @interface IconType {
    }

    void setActionBarTitle(String title);

    void setActionBarIconType(@IconType int type);
}
