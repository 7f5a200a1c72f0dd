package com.yahoo.mobile.client.android.newsabu.notification.mbox;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yahoo.mobile.client.android.mbox.model.MboxTabHostConfig;
import com.yahoo.mobile.client.android.mbox.model.MboxUserInfo;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;

import java.util.Map;

/**
 * The app's side of the message center: builds its tab host for the signed-in user (TabConfig),
 * and keeps the unread mark that a posted notification sets and a visit to the message center
 * clears, telling the open message center by local broadcast.
 */
public final class MboxHelper {
    private static final String PREFS = "mbox_helper";
    private static final String KEY_HAS_UNREAD = "key_has_unread";
    private static final String KEY_LAST_OPENED_MESSAGE = "key_last_opened_message";
    /** space id of the message-list screen */
    private static final long SPACE_ID_MESSAGE_LIST = 1197809927L;

    private static MboxHelper instance;

    private final Context context;
    private final TabConfig tabConfig;

    private MboxHelper(Context context) {
        this.context = context;
        this.tabConfig = new TabConfig(context);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new MboxHelper(context.getApplicationContext());
        }
    }

    public static MboxHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException("MboxHelper.init must run first");
        }
        return instance;
    }

    /** The tab host for the signed-in user; null when nobody is signed in (the inbox is per account). */
    @Nullable
    public MboxTabHostConfig getTabHostConfig() {
        HomerunAccountManager accountManager = HomerunAccountManager.getInstance();
        if (!accountManager.isUserLoggedIn()) {
            return null;
        }
        StringBuilder cookie = new StringBuilder();
        for (Map.Entry<String, String> entry : accountManager.getCookieManager().getCookies().entrySet()) {
            if (cookie.length() > 0) {
                cookie.append("; ");
            }
            cookie.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return tabConfig.getTabHostConfig(new MboxUserInfo(cookie.toString()), SPACE_ID_MESSAGE_LIST);
    }

    public void onMessageReceived(Context context) {
        prefs().edit().putBoolean(KEY_HAS_UNREAD, true).apply();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.sendBroadcast(new Intent("mbox_event_new_message"));
        manager.sendBroadcast(new Intent("mbox_event_show_reddot"));
    }

    public void onMessageOpened(Context context, @Nullable String messageId) {
        prefs().edit().putString(KEY_LAST_OPENED_MESSAGE, messageId).apply();
    }

    public void onMessageCenterRead(@Nullable Context context) {
        prefs().edit().putBoolean(KEY_HAS_UNREAD, false).apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
