// Stand-in for the Verizon ads SDK (com.verizon.ads, served by no registry here): start-up.
package com.verizon.ads.edition;

import android.app.Application;

import com.verizon.ads.VASAds;

public final class StandardEdition {
    private StandardEdition() {}

    public static boolean initialize(Application application, String siteId) {
        VASAds.setInitialized(application != null && siteId != null && !siteId.isEmpty());
        return VASAds.isInitialized();
    }
}
