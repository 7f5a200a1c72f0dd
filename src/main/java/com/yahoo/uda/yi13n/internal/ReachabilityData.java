/*
 * An immutable network snapshot from ReachabilityDataProvider; only the type string reaches event
 * parameters, as _nt.
 */
package com.yahoo.uda.yi13n.internal;

public class ReachabilityData extends DataCapsuleBase {
    public final boolean mIsNetworkReachable;
    /** "wifi", "mobile", "other" or "none". */
    public final String mNetworkType;

    public ReachabilityData(boolean isNetworkReachable, String networkType) {
        mIsNetworkReachable = isNetworkReachable;
        mNetworkType = networkType;
    }
}
