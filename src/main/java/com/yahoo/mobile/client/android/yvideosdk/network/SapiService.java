package com.yahoo.mobile.client.android.yvideosdk.network;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The deprecated network helper of the SDK component; metadata now comes through the
 * SapiMediaItemDelegate.
 */
@Deprecated
@Singleton
public class SapiService {

    @Inject
    public SapiService() {
    }
}
