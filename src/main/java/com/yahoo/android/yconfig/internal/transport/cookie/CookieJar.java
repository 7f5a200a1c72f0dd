package com.yahoo.android.yconfig.internal.transport.cookie;

/**
 * Where the config client keeps the device cookie it was given.
 */
public interface CookieJar {
    String getTelveVel();

    void setTelveVel(String telveVel);
}
