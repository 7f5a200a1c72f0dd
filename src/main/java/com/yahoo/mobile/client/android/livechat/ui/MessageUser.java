package com.yahoo.mobile.client.android.livechat.ui;

/**
 * This class represent the info of Message sender.
 */
class MessageUser {

    /**
     * All fields are final and set only in the constructor.
     */
    public final String guid;
    public final String name;
    public final String icon;

    public MessageUser(String guid, String name, String icon) {
        this.guid = guid;
        this.name = name;
        this.icon = icon;
    }
}
