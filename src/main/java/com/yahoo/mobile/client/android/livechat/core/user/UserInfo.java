package com.yahoo.mobile.client.android.livechat.core.user;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The chat user as the host app describes it.
 */
public interface UserInfo {
    @NonNull
    String id();

    @Nullable
    String nickName();

    @Nullable
    String avatar();
}
