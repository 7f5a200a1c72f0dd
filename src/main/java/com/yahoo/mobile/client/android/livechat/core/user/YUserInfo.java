package com.yahoo.mobile.client.android.livechat.core.user;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * A signed-in account user, whose cookies the user-tag service takes.
 */
public interface YUserInfo extends UserInfo {
    @Nullable
    Map<String, String> getCookies();
}
