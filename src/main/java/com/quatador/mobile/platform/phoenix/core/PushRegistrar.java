package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.text.TextUtils;

/**
 * Registers a signed-in account for account-key pushes: the app's push token goes to the
 * account server for that account.
 */
public class PushRegistrar {

    public final Context context;
    public final PushTokenStore pushTokenStore;

    public PushRegistrar(Context context) {
        this.context = context;
        this.pushTokenStore = new PushTokenStore(context);
    }

    public void register(Context context, IAccount account) {
        String token = pushTokenStore.getPushToken();
        if (account == null || TextUtils.isEmpty(token)) {
            return;
        }
        ((AuthManager) AuthManager.getInstance(context)).updateNotificationsChannelOnServer(account, token);
    }
}
