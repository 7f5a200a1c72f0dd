/*
 * Stores and reads the account identifiers guid, esid and elsid through the disk cache, running
 * each request as a task on its actor queue and answering through an optional callback. The two
 * set methods keep only one of esid and elsid, passing the other as an empty string. A non-empty
 * guid paired with an empty matching id is refused with its own status, and nothing is cached.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import android.content.Context;

import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.internal.InternalCallback;
import com.yahoo.data.bcookieprovider.util.Utils;

public class AccountIdentifiers extends Actor {
    /**
     * Status reported for every refresh, every removeGuid call and every accepted set request.
     */
    public static final int defaultStatus = 0;
    public DiskCache diskCache;

    public AccountIdentifiers (final QueueBase queue, final DiskCache diskCache, final Context context) {
        super("Account Identifiers Actor", queue);
        this.diskCache = diskCache;
    }

    public void forceRefresh(final InternalCallback.AccountIdentifiersForceRefreshCallback callback) {
        runAsync(new Runnable() {
            public void run() {
                Logger.d("BCookieProvider", "Account Identifiers force refresh is triggered");
                // The cache answers through a callback whose status is dropped. The reply is
                // posted back onto this actor's queue, so the caller's callback runs as a task
                // there and always gets defaultStatus.
                diskCache.getCachedAccountIdentifiers(new InternalCallback.DiskCacheAccountIdentifiersRetrivalCallback() {
                    public void onCompleted(final int status, final String guid, final String esid, final String elsid) {
                        runAsync(new Runnable() {
                            public void run() {
                                if (callback != null) {
                                    callback.onCompleted(defaultStatus, guid, esid, elsid);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    public void removeGuid(final String guid, final String esid, final String elsid, final InternalCallback.InternalAccountIdentifiersSetCallback callback) {
        runAsync(new Runnable() {
            public void run() {
                // Stores the three values exactly as given, with no check on them.
                diskCache.cacheAccountIdentifers(guid, esid, elsid);
                if (callback != null) {
                    callback.onCompleted(defaultStatus, guid, esid, elsid);
                }
            }
        });
    }

    public void setGuidWithElsid(final String guid, final String elsid, final InternalCallback.InternalAccountIdentifiersSetCallback callback) {
        runAsync(new Runnable() {
            public void run() {
                // Refused only for a non-empty guid with an empty elsid. An empty guid is accepted
                // even with an empty elsid, which passes three empty strings to the cache.
                if (Utils.isEmpty(elsid) && !Utils.isEmpty(guid)) {
                    Logger.d("BCookieProvider", "Can not set guid with elsid");
                    if (callback != null) {
                        // Status 3 marks this refusal, and nothing is written to the cache.
                        callback.onCompleted(3, guid, "", elsid);
                    }
                } else {
                    // Esid is passed as an empty string alongside the new elsid.
                    diskCache.cacheAccountIdentifers(guid, "", elsid);
                    if (callback != null) {
                        callback.onCompleted(defaultStatus, guid, "", elsid);
                    }
                }
            }
        });
    }

    public void setGuidWitheSid(final String guid, final String esid, final InternalCallback.InternalAccountIdentifiersSetCallback callback) {
        runAsync(new Runnable() {
            public void run() {
                // Same rule as setGuidWithElsid with the roles swapped: refused with status 4 for
                // a non-empty guid and an empty esid, and on success elsid is passed as empty.
                if (Utils.isEmpty(esid) && !Utils.isEmpty(guid)) {
                    Logger.d("BCookieProvider", "Can not set guid with esid");
                    if (callback != null) {
                        callback.onCompleted(4, guid, esid, "");
                    }
                } else {
                    diskCache.cacheAccountIdentifers(guid, esid, "");
                    if (callback != null) {
                        callback.onCompleted(defaultStatus, guid, esid, "");
                    }
                }
            }
        });
    }
}
