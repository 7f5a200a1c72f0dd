package com.yahoo.mobile.client.android.newsabu.view.everyday;

import androidx.annotation.NonNull;

/**
 * Settings contract for cards. The id returned by getSettingsOptionId is the value stored under
 * getSettingsSaveKey.
 */
public interface EverydayCardViewSettingsInterface {

    /**
     * @return the default selected option index
     */
    int getSettingsDefaultOption();

    /**
     * @param option
     *         Option index number
     * @return String key
     */
    @NonNull
    String getSettingsOptionId(int option);

    /**
     * @return key into SharedStore for saving Settings' option
     */
    @NonNull
    String getSettingsSaveKey();
}
