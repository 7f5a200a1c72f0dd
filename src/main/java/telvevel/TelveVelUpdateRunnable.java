package telvevel;

import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl.TelveVel;
import com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl.Logger;
import com.yahoo.data.bcookieprovider.internal.ResultWrapper;
import com.yahoo.data.bcookieprovider.util.Utils;

/**
 * Picks the TelveVel value for the incoming ad ids, generating one from the device id source
 * when needed, and caches it together with the device id information.
 */
public class TelveVelUpdateRunnable implements Runnable {
    public final TelveVel cookie;
    public final ResultWrapper result;
    public final String adId;
    public final String amazonAdId;

    public TelveVelUpdateRunnable(final TelveVel instance,
                                 final ResultWrapper result,
                                 final String googleAdId,
                                 final String amazonAdId) {
        this.cookie = instance;
        this.result = result;
        this.adId = googleAdId;
        this.amazonAdId = amazonAdId;
    }

    @Override
    public void run() {
        String newTelveVelValue = null;

        // Both ad ids must be non-null here. The cached value is kept only if it is non-empty and
        // each incoming ad id is empty or equal to the cached one.
        if (!Utils.isEmpty(result.mTelveVelValue)
                && (adId.equals(result.mAdId) || Utils.isEmpty(adId))
                && (amazonAdId.equals(result.mAmazonAdId) || Utils.isEmpty(amazonAdId))) {
            // If the incoming ad ids are empty or match the result object, the existing
            // TelveVel value is kept.
            newTelveVelValue = result.mTelveVelValue;
            TelveVel.cacheTelveVelIfChanged(cookie,
                    newTelveVelValue,
                    adId,
                    amazonAdId,
                    cookie.deviceIdHash,
                    cookie.deviceIdSource,
                    cookie.deviceIdSourceCode,
                    cookie.accountGuid,
                    cookie.accountEsid);
        } else {
            // Otherwise a new TelveVel is generated from the best available device id.
            if (!Utils.isEmpty(adId) && !"00000000-0000-0000-0000-000000000000".equals(adId)) {
                // If the incoming adId is available and valid, generate the telvevel with the
                // hashed adId.
                newTelveVelValue = TelveVel.encodeTelveVel(
                        cookie,
                        Utils.toSHA1(adId));
                cookie.deviceIdHash = Utils.toSHA1(adId);
                // The Google ad id wins over the Amazon one; the all-zeros id string is skipped
                // like an empty one. Code and source name are set together.
                cookie.deviceIdSourceCode = 4;
                cookie.deviceIdSource = BCookieProvider.DeviceIdSource.ADVERTISER_ID.toString();
            } else if (!Utils.isEmpty(amazonAdId) && !"00000000-0000-0000-0000-000000000000".equals(amazonAdId)) {
                // If the incoming Amazon adId is available and valid, generate the telvevel with
                // the hashed Amazon adId.
                newTelveVelValue = TelveVel.encodeTelveVel(
                        cookie,
                        Utils.toSHA1(amazonAdId));
                cookie.deviceIdHash = Utils.toSHA1(amazonAdId);
                // Reached only when the Google ad id is empty or all zeros.
                cookie.deviceIdSourceCode = 6;
                cookie.deviceIdSource = BCookieProvider.DeviceIdSource.AMAZON_ADVERTISER_ID.toString();
            } else {
                // If the source from cache is UUID or ANDROID_ID, then we should leave it
                // untouched. Otherwise the device source is initialized again.
                if (!cookie.deviceIdSource.equals(BCookieProvider.DeviceIdSource.ANDROID_ID.toString())
                        && !cookie.deviceIdSource.equals(BCookieProvider.DeviceIdSource.UUID.toString())) {
                    TelveVel.initDeviceSource(cookie);
                }
                // Uses the current deviceIdHash, either kept from the cache or freshly set by
                // initDeviceSource.
                newTelveVelValue = TelveVel.encodeTelveVel(
                        cookie,
                        cookie.deviceIdHash);
            }
            // An empty encoding is only logged, and nothing is cached on this path.
            if (!Utils.isEmpty(newTelveVelValue)) {
                // Both ad ids are stored even when empty, alongside the device id fields just
                // chosen.
                TelveVel.cacheTelveVelIfChanged(cookie,
                        newTelveVelValue,
                        adId,
                        amazonAdId,
                        cookie.deviceIdHash,
                        cookie.deviceIdSource,
                        cookie.deviceIdSourceCode,
                        cookie.accountGuid,
                        cookie.accountEsid);
            } else {
                Logger.e("BCookieProvider", "SEVERE ERROR : FAILED TO GENERATE TELVEVEL");
            }
        }
    }
}
