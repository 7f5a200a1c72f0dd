package com.yahoo.uda.yi13n.impl;

import com.yahoo.com.yahoo.uda.yi13n.util.Constants;
import com.yahoo.uda.yi13n.YI13N;
import com.yahoo.uda.yi13n.YI13NCookieData;
import com.yahoo.uda.yi13n.internal.Utils;

import java.net.HttpCookie;

/**
 * CookieChangeNotifier rebuilds the WV cookie from the bridge's cached cookie data
 * and notifies the cookie change observers.
 */
public class CookieChangeNotifier implements Runnable {
    public final YI13NImpl yi13n;
    public final  I13NJSBridge bridge;
    public final  YI13N.OnCookieChangeObserver observer;


    public CookieChangeNotifier(final I13NJSBridge bridge,
                                final YI13N.OnCookieChangeObserver observer,
                                final YI13NImpl impl) {
        this.bridge = bridge;
        this.observer = observer;
        this.yi13n = impl;
    }

    @Override
    public void run() {
        // Keyed by the cached cookie data. If the storage is empty the loop does not run, and
        // value is built from the cached cookie data.
        final I13NJSBridge.CookieKey key = bridge.new CookieKey(bridge.mCachedCookieData);
        String value = bridge.mWvStorage.isEmpty() ? I13NJSBridge.buildWvCookieValue(bridge, bridge.mCachedCookieData) : "";
        // Each pass overwrites value, so only the last key decides. It is the stored string on a
        // match, or a freshly built value otherwise.
        for (final I13NJSBridge.CookieKey _key : bridge.mWvStorage.keySet()) {
            if (_key.equals(key)) {//key match
                value = bridge.mWvStorage.get(_key);//retrieve str value of wv
            } else {
                value = I13NJSBridge.buildWvCookieValue(bridge,bridge.mCachedCookieData);
            }
        }
        //only maintain one <key, value> pair at a time
        bridge.mWvStorage.clear();
        bridge.mWvStorage.put(key, value);

        final HttpCookie cookie = Utils.generateHTTPCookieObject("WV",
                value,
                ".site.example",
                Constants.ONE_YR_SECONDS);

        final YI13NCookieData cookieData = new YI13NCookieData(bridge.mCachedCookieData, cookie);
        // A null observer means broadcast to every registered cookie observer; otherwise only the
        // given observer is told.
        if (observer == null) {
            for (YI13N.OnCookieChangeObserver _observer : bridge.mCookieChangeObservers) {
                Logger.d("I13NJSBridge", "Going through the observers to send out notifications for i13n CookieData");
                _observer.onCookieChanged(yi13n, cookieData);
            } //fan out notifications to multiple observers
        } else {
            observer.onCookieChanged(yi13n, cookieData);
        }
    }
    
}
