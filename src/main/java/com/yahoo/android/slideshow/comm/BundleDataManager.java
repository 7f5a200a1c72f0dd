/*
 * Process-wide static registry holding Bundles under increasing integer ids. Callers store a
 * bundle and pass the returned id on, look it up later, and must delete it, or it stays in memory.
 */
package com.yahoo.android.slideshow.comm;

import android.os.Bundle;
import android.util.SparseArray;

public class BundleDataManager {
    public static int nextBundleId;
    public static String KEY_DATA_BUNDLE_ID = "data_bundle_id";

    public static SparseArray<Bundle> overlayDataBundles = new SparseArray<Bundle>();

    public static int storeOverlayPhotoElementsDataBundle(Bundle bundle) {
        overlayDataBundles.put(nextBundleId, bundle);
        // Returns the id before incrementing, so the first bundle stored gets 0 and the next gets
        // 1.
        return nextBundleId++;
    }

    public static Bundle retrieveOverlayPhotoElementsDataBundle(int dataBundleId) {
        return overlayDataBundles.get(dataBundleId);
    }

    public static void deleteOverlayPhotoElementsDataBundle(int dataBundleId) {
        overlayDataBundles.remove(dataBundleId);
    }
}
