/*
 * Builds a credential from a guid, with its user id typed YAHOO_GUID, plus a cookie string sent
 * alongside it. The string is either passed in directly or built by joining a list of HttpCookie
 * objects.
 */
package com.yahoo.onepush.notification.registration.credential;

import android.text.TextUtils;

import java.net.HttpCookie;
import java.util.List;

public class YahooGUIDCredential extends UserCredential {

    public String ytCookie = "";

    @Deprecated
    public YahooGUIDCredential(String guid, String ytCookie) {
        super(new UserId(UserIdType.YAHOO_GUID, guid));
        // TextUtils.isEmpty treats null and "" alike, so both are rejected.
        if (TextUtils.isEmpty(ytCookie)) {
            throw new IllegalArgumentException("ytcookie is empty");
        }
        this.ytCookie = ytCookie;
    }

    public YahooGUIDCredential(String guid, List <HttpCookie> cookies) {
        super(new UserId(UserIdType.YAHOO_GUID, guid));
        if (cookies.isEmpty()) {
            throw new IllegalArgumentException("no cookie is provided");
        }

        // Each cookie's toString form is appended with a trailing ';', e.g. cookies printing as
        // "a=1" and "b=2" give "a=1;b=2;".
        for (HttpCookie cookie: cookies) {
            ytCookie += cookie.toString() + ";";
        }
    }

    public String getYTCookie() {
        return this.ytCookie;
    }


}
