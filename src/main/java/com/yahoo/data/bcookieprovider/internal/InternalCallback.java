/*
 * Defines the shapes in which the provider's stages report back to one another. Each nested
 * interface has a single onCompleted method whose first int is a result or status code, followed
 * by the values that stage produces. The callbacks carry values only; whoever receives them
 * gathers the results, for example into ResultWrapper.
 */
package com.yahoo.data.bcookieprovider.internal;

import java.net.HttpCookie;
import java.util.HashSet;
import java.util.List;

/**
 * Callbacks between the B cookie provider's actors; a result code of 0 means success.
 */
public interface InternalCallback {

    interface TelveVelForceRefreshCallback {
        void onCompleted(int resultCode, String telveVelString, String deviceIdentifier,
                         String deviceIdentifierSource, String androidId, String hashedMacAddress,
                         int telveVelSource);
    }

    interface InternalTelveVelSetCallback {
        void onCompleted(int statusCode, String telveVelValue);
    }

    interface AOCookieForceRefreshCallback {
        /**
         * The opt-out flags are primitive booleans, so this stage always reports a value for them,
         * unlike the boxed limitAdTracking below.
         */
        void onCompleted(int resultCode, String aoCookieString, String aim, boolean optout, boolean configOptout);
    }

    interface GPForceRefreshCallback {
        /**
         * limitAdTracking is a boxed Boolean, so it can carry null.
         */
        void onCompleted(int resultCode, String advertiserId, String amazonAdId, Boolean limitAdTracking);
    }

    interface PrivacyCookieChangeCallback {
        /**
         * PrivacyCookie passes the encoded OOC string here along with the cookies built from it
         * for each domain.
         */
        void onCompleted(int resultCode, String gdprComplianceHeaderValue, List<HttpCookie> privacyCookies);
    }

    interface DiskCacheTelveVelStuffRetrivalCallback {
        void onCompleted(int statusCode, String telveVel, int source, String deviceIdHash,
                         String deviceIdSource, String advertiserId, String amazonAdId);
    }

    interface DomainsCacheRetrivalCallback {
        /**
         * PrivacyCookie reads only the domains and ignores statusCode.
         */
        void onCompleted(int statusCode, HashSet<String> domains);
    }

    interface DiskCacheAccountIdentifiersRetrivalCallback {
        void onCompleted(int status, String guid, String esid, String elsid);
    }

    interface AccountIdentifiersForceRefreshCallback {
        void onCompleted(int resultCode, String guid, String esid, String elsid);
    }

    interface InternalAccountIdentifiersSetCallback {
        void onCompleted(int resultCode, String guid, String esid, String elsid);
    }
}
