/*
 * Enum of notification event types, each carrying a lowercase string value; a static map keyed by
 * that value in upper case lets fromString find a type regardless of letter case.
 */
package com.dratemex.mobile.client.android.mediaitemprovider.utils;

import java.util.HashMap;
import java.util.Map;

public enum NotifyEventType {
    NOTIFY_RESUME_EVENT("notify_resume_event");
    public static Map<String, NotifyEventType> nameToTypes = new HashMap<>();

    static {
        for (NotifyEventType type : values()) {
            // Keys come from toString, the string value, not from name(); for
            // "notify_resume_event" the key is "NOTIFY_RESUME_EVENT".
            nameToTypes.put(type.toString().toUpperCase(), type);
        }
    }

    private String stringValue;

    NotifyEventType(String stringValue) {
        this.stringValue = stringValue;
    }

    @Override
    public String toString() {
        return this.stringValue;
    }

    public static NotifyEventType fromString(String type) {
        // Returns null for an unknown string and throws NullPointerException for a null argument,
        // since toUpperCase is called on it.
        return nameToTypes.get(type.toUpperCase());
    }
}
