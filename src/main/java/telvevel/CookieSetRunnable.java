package telvevel;

import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl.TelveVelProviderImpl;
import com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl.Logger;
import com.yahoo.data.bcookieprovider.internal.ResultWrapper;
import com.yahoo.data.bcookieprovider.util.Utils;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;

/**
 * This runnable will set the cookie objects into memory and merge the cookies into a new cookieStore
 */
public class CookieSetRunnable implements Runnable {

    public final TelveVelProviderImpl provider;
    public final TelveVelProviderImpl provider1;
    public final ResultWrapper result;
    public final BCookieProvider.CompletionCallback callback;

    public CookieSetRunnable(final TelveVelProviderImpl instance,
                             final TelveVelProviderImpl provider,
                             final ResultWrapper result,
                             final BCookieProvider.CompletionCallback callback) {
        this.provider = instance;
        this.provider1 = provider;
        this.result = result;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Starts from the current cookieData. Each field below is replaced only by a non-null
        // result value, so null never clears a stored one; the rest carry over unchanged.
        HttpCookie aoCookie = provider.cookieData.aoCookie;
        HttpCookie telveVel = provider.cookieData.telveVel;
        Boolean isOptedOut = provider.cookieData.isOptedOut;
        String adInterestManagerValue = provider.cookieData.adInterestManagerValue;
        Boolean limitAdTracking = provider.cookieData.limitAdTracking;
        String advertiserId = provider.cookieData.advertiserId;
        String hashedAdvertiserId = provider.cookieData.hashedAdvertiserId;
        String amazonAdvertiserId = provider.cookieData.amazonAdvertiserId;
        String androidId = provider.cookieData.androidId;
        String hashedMacAddress = provider.cookieData.hashedMacAddress;
        String hashedAndroidId = provider.cookieData.hashedAndroidId;
        String deviceId = provider.cookieData.deviceId;
        String deviceIdSource = provider.cookieData.deviceIdSource;
        int telveVelSource = provider.cookieData.telveVelSource;
        Boolean isConfigOptedOut = provider.cookieData.isConfigOptedOut;

        // If the result contains a different telvevel, use it. If it is null, don't update it
        boolean hasTelveVelChanged = false;
        // The flag covers any changed field, not only B; once true, later comparisons are skipped
        // but values still update.
        if (result.mTelveVel != null && !Utils.isCookieSame(result.mTelveVel, telveVel)) {
            hasTelveVelChanged = true;
            telveVel = result.mTelveVel;
        }

        // If the result contains an AO cookie, use it. If it is null, we do not update it
        if (result.mAOCookie != null) {
            if (!hasTelveVelChanged && !Utils.isCookieSame(result.mAOCookie, aoCookie)) {
                hasTelveVelChanged = true;
            }
            // AO is adopted even when identical to the stored one.
            aoCookie = result.mAOCookie;
        }

        // If the result contains an AIM value, use it. If it is null, we won't update it
        if (result.mAIM != null) {
            if (!hasTelveVelChanged && !result.mAIM.equals(adInterestManagerValue)) {
                hasTelveVelChanged = true;
            }
            adInterestManagerValue = result.mAIM;
        }

        // If the result contains opt out information, use it. If it is null, we won't update it
        if (result.mOptout != null) {
            if (!hasTelveVelChanged && !result.mOptout.equals(isOptedOut)) {
                hasTelveVelChanged = true;
            }
            isOptedOut = result.mOptout;
        }

        // If the result contains config opt out information, use it.
        // If this value is null, we won't update it.
        if (result.mConfigOptout != null) {
            if (!hasTelveVelChanged && !result.mConfigOptout.equals(isConfigOptedOut)) {
                hasTelveVelChanged = true;
            }
            isConfigOptedOut = result.mConfigOptout;
        }

        // If the result contains an A1 cookie, check whether it differs from the stored one
        if (result.a1YahooCookie != null && !hasTelveVelChanged) {
            // The A1 cookie is only compared here; it affects notification but is not added to the
            // new store.
            hasTelveVelChanged = !Utils.isCookieSame(result.a1YahooCookie,
                    TelveVelProviderImpl.findA1Cookie(provider, provider.cookieData.cookieStore));
        }

        // Starts empty, so only the cookies added below reach the rebuilt CookieData.
        CookieManager manager = new CookieManager();
        CookieStore cookieStore = manager.getCookieStore();

        if (aoCookie != null) {
            cookieStore.add(null, aoCookie);
        }

        if (telveVel != null) {
            cookieStore.add(null, telveVel);
        }

        // Add order is AO, B, privacy cookies, the provider's store, then stored cookies; a later
        // add replaces a matching earlier cookie.
        if (provider.privacyCookies != null) {
            for (HttpCookie cachedCookie : provider.privacyCookies) {
                cookieStore.add(null, cachedCookie);
            }
        }

        for (HttpCookie cookie : provider.cookieStore.getCookies()) {
            cookieStore.add(null, cookie);
        }

        provider.addStoredCookies(cookieStore);

        // rebuild the CookieData object with the merged cookie store
        provider.cookieData = new CookieData(telveVel,
                aoCookie,
                isOptedOut,
                adInterestManagerValue,
                limitAdTracking,
                advertiserId,
                hashedAdvertiserId,
                amazonAdvertiserId,
                androidId,
                hashedAndroidId,
                deviceId,
                deviceIdSource,
                telveVelSource,
                isConfigOptedOut,
                hashedMacAddress,
                provider.guid,
                provider.elsid,
                provider.esid,
                provider.fallbackGuid,
                provider.gdprComplianceHeaderValue,
                cookieStore);
        // Status is 0 when result holds a set telvevel, else 1. It runs after cookieData is
        // replaced and before observers are notified.
        if (callback != null) {
            Logger.d("BCookieProvider", "External Cookie set callback triggered");
            if (result.mIsTelveVelSet) {
                callback.onCompleted(0, provider1);
            } else {
                callback.onCompleted(1, provider1);
            }
        }

        // Observers are notified only when some field actually changed.
        if (hasTelveVelChanged) {
            // Notify the cookie change observers
            TelveVelProviderImpl.notifyCookieObserver(provider, null);
        }
    }
}
