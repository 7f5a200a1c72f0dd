package com.yahoo.mobile.client.android.livechat.core.model.firebase;

/**
 * How a room moderates messages: PRE shows only approved ones, POST shows all and removes later.
 */
public enum ModerationType {
    PRE, POST;

    /** The room's raw "moderationType" value, case ignored; anything else is POST. */
    public static ModerationType fromString(String value) {
        return "pre".equalsIgnoreCase(value) ? PRE : POST;
    }
}
