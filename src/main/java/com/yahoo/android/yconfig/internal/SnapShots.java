/*
 * Keeps the original and latest ExperimentsDataStore snapshots and derives bucket strings from
 * them for analytics. Each snapshot contributes its log string if that is non-empty, otherwise its
 * meta info values, and getTestPP merges both results into one set.
 */
package com.yahoo.android.yconfig.internal;

import com.yahoo.android.yconfig.internal.utils.Utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
* Holds the original and the latest experiment snapshots.
*/
public class SnapShots {
    public ExperimentsDataStore mOriginalSnapshot;
    public ExperimentsDataStore mLatestSnapshot;

    public volatile Set<String> mTestBuckets = new HashSet<String>();

    public ExperimentsDataStore getOriginalSnapshot() {
        return mOriginalSnapshot;
    }
    public ExperimentsDataStore getLatestSnapshot() {
        return mLatestSnapshot;
    }

    public Set<String> getOriginalBuckets() {
        Set<String> result = new HashSet<String>();
        // Reading the field once keeps a concurrent setOriginalSnapshot from swapping the snapshot
        // between the null check and its use.
        ExperimentsDataStore snapshot = mOriginalSnapshot;
        if (snapshot == null) {
            return result;
        }

        // First check if logString is available
        String logString = snapshot.getLogString();
        if (!Utils.isEmpty(logString)) {
            // A non-empty log string stands alone and meta info is ignored, so log string x with
            // meta info {a=y} yields only {x}.
            result.add(logString);
            return result;
        }

        // Fallback to check ExperimentsMetaInfo
        HashMap<String, String> metaInfo = snapshot.getExperimentsMetaInfo();
        if (metaInfo != null) {
            result.addAll(metaInfo.values());
        }

        return result;
    }

    /**
     * Same rule as getOriginalBuckets, applied to the latest snapshot.
     */
    public Set<String> getLatestBuckets() {
        Set<String> result = new HashSet<String>();
        ExperimentsDataStore snapshot = mLatestSnapshot;
        if (snapshot == null) {
            return result;
        }

        // First check if logString is available
        String logString = snapshot.getLogString();
        if (!Utils.isEmpty(logString)) {
            result.add(logString);
            return result;
        }

        // Fallback to check ExperimentsMetaInfo
        HashMap<String, String> metaInfo = snapshot.getExperimentsMetaInfo();
        if (metaInfo != null) {
            result.addAll(metaInfo.values());
        }

        return result;
    }

    /**
     * Returns {@link Set<String>} of test params of both the original
     * and the latest snapshot.
     *
     * @return {@link Set<String>}
     */
    public Set<String> getTestPP() {
        // Locking the shared set keeps concurrent callers from interleaving clear and addAll; the
        // returned copy can be used without the lock.
        synchronized (mTestBuckets) {
            mTestBuckets.clear();
            mTestBuckets.addAll(getOriginalBuckets());
            mTestBuckets.addAll(getLatestBuckets());

            return new HashSet<String>(mTestBuckets);
        }
    }

    public void setOriginalSnapshot(ExperimentsDataStore originalSnapshot) {
        mOriginalSnapshot = originalSnapshot;
    }

    public void setLatestSnapshot(ExperimentsDataStore latestSnapshot) {
        mLatestSnapshot = latestSnapshot;
    }
}
