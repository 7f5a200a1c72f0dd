package com.flurry.android.marketing.messaging.notification;

import java.util.Map;

/** A marketing push message: its id, title, text and the whole data payload. */
public class FlurryMessage {
    private final String id;
    private final String title;
    private final String text;
    private final Map<String, String> data;

    public FlurryMessage(String id, String title, String text, Map<String, String> data) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public Map<String, String> getData() {
        return data;
    }
}
