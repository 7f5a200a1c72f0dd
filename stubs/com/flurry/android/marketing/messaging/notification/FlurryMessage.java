/*
 * Stand-in for the Flurry marketing SDK's push message (the maker's SDK, not rebuilt here): what a
 * marketing push carries, its title and text and the app's own key/value data, and how it rides
 * in the intent of the notification that shows it.
 */
package com.flurry.android.marketing.messaging.notification;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class FlurryMessage {

    static final String EXTRA_MESSAGE = "com.flurry.android.marketing.messaging.MESSAGE";
    private static final String KEY_ID = "id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_BODY = "body";
    private static final String KEY_APP_DATA = "app_data";

    private final String id;
    private final String title;
    private final String body;
    private final Map<String, String> appData;

    public FlurryMessage(String id, String title, String body, Map<String, String> appData) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.appData = appData;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public Map<String, String> getAppData() {
        return appData;
    }

    /** Puts this message into the intent that the notification opens. */
    public void writeTo(Intent intent) {
        Bundle appDataBundle = new Bundle();
        for (Map.Entry<String, String> entry : appData.entrySet()) {
            appDataBundle.putString(entry.getKey(), entry.getValue());
        }
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ID, id);
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_BODY, body);
        bundle.putBundle(KEY_APP_DATA, appDataBundle);
        intent.putExtra(EXTRA_MESSAGE, bundle);
    }

    /** The message an intent carries, or null when it carries none. */
    public static FlurryMessage readFrom(Intent intent) {
        Bundle bundle = intent == null ? null : intent.getBundleExtra(EXTRA_MESSAGE);
        if (bundle == null) {
            return null;
        }
        Map<String, String> appData = new HashMap<>();
        Bundle appDataBundle = bundle.getBundle(KEY_APP_DATA);
        if (appDataBundle != null) {
            for (String key : appDataBundle.keySet()) {
                appData.put(key, appDataBundle.getString(key));
            }
        }
        return new FlurryMessage(bundle.getString(KEY_ID), bundle.getString(KEY_TITLE),
                bundle.getString(KEY_BODY), appData);
    }
}
