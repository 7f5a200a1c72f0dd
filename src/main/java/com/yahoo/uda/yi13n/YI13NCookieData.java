/*
 * Extends the base CookieData with a WV HttpCookie. Every base field is copied into a new object
 * whose fresh cookie store holds the base cookies plus the WV cookie. The data counts as ready
 * only when the base data is ready and the WV cookie is non-null.
 */
package com.yahoo.uda.yi13n;

import com.yahoo.data.bcookieprovider.CookieData;

import java.net.CookieManager;
import java.net.HttpCookie;

public class YI13NCookieData extends CookieData {

    public final HttpCookie wvCookie;

    public YI13NCookieData(CookieData baseCookieData, HttpCookie wvCookie) {
        // A new CookieManager's store is passed, so the additions below leave baseCookieData's own
        // store untouched.
        super(baseCookieData.telveVel, baseCookieData.aoCookie,
                baseCookieData.isOptedOut, baseCookieData.adInterestManagerValue, baseCookieData.limitAdTracking,
                baseCookieData.advertiserId, baseCookieData.hashedAdvertiserId,
                baseCookieData.amazonAdvertiserId, baseCookieData.androidId, baseCookieData.hashedAndroidId, baseCookieData.deviceId,
                baseCookieData.deviceIdSource, baseCookieData.telveVelSource, baseCookieData.isConfigOptedOut,
                baseCookieData.hashedMacAddress, baseCookieData.guid, baseCookieData.elsid,
                baseCookieData.eSID, baseCookieData.gucCookie, baseCookieData.oocCookie, new CookieManager().getCookieStore());
        // Cookies are added with a null URI, so they are not associated with any particular
        // address in the store.
        for (HttpCookie cookie : baseCookieData.cookieStore.getCookies()) {
            this.cookieStore.add(null, cookie);
        }
        this.wvCookie = wvCookie;
        this.cookieStore.add(null, wvCookie);
    }

    /**
     * This form leaves wvCookie null, so isReady always returns false for such an instance.
     */
    public YI13NCookieData() {
        wvCookie = null;
    }

    @Override
    public boolean isReady() {
        if (!super.isReady()) {
            return false;
        }

        if (wvCookie == null) {
            return false;
        }

        return true;
    }
}
