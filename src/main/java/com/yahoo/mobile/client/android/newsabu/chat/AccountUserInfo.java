/*
 * Adapts a signed-in account to the live-chat user interface, supplying avatar, nickname, id and
 * the Y and T cookies for its requests.
 */
package com.yahoo.mobile.client.android.newsabu.chat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quatador.mobile.platform.phoenix.core.IAccount;
import com.yahoo.mobile.client.android.livechat.core.user.YUserInfo;

import java.util.Map;

public class AccountUserInfo implements YUserInfo {
    private final IAccount account;
    private Map<String, String> cookies;

    public AccountUserInfo(@NonNull IAccount account) {
        this.account = account;
        // Cookies are captured once here, so later cookie changes are not seen by getCookies.
        cookies = FetchTokenHelper.extractYTCookies(account);
    }

    @Nullable
    @Override
    public String avatar() {
        return account.getImageUri();
    }

    @Nullable
    @Override
    public Map<String, String> getCookies() {
        return cookies;
    }

    @Override
    @NonNull
    public String id() {
        // A missing GUID becomes an empty string to honour the non-null contract.
        return account.getGUID() != null ? account.getGUID(): "";
    }

    @Nullable
    @Override
    public String nickName() {
        return account.getDisplayName();
    }
}
