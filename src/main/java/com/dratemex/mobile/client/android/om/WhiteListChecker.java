package com.dratemex.mobile.client.android.om;

import android.util.Log;

import com.dratemex.mobile.client.android.sapiMediaItemProvider.config.SapiMediaItemProviderConfig;

import java.net.URL;
import java.util.List;

public class WhiteListChecker {

    public static WhiteListChecker instance;

    public static synchronized WhiteListChecker getINSTANCE() {
        if (null == instance) {
            instance = new WhiteListChecker();
        }
        return instance;
    }

    /**
     * With enforcement off, every URL passes. Otherwise the host must contain some list entry as a
     * substring, anywhere in the host. An empty list rejects every URL.
     */
    public boolean isInWhiteList(URL url) {
        if(!SapiMediaItemProviderConfig.getInstance().getFeatureManager().enforceOmSdkWhitelist()) {
            return true;
        }
        List<String> whiteList = SapiMediaItemProviderConfig.getInstance().getFeatureManager().getParsedWhitelist();

        boolean allowOMSDKStart = false;

        Log.d("com.dratemex.mobile.client.android.om.WhiteListChecker", "WhiteList: " + whiteList);

        for ( String partialHost : whiteList) {
            // Entries are matched as plain substrings, not as domain suffixes.
            if (url.getHost().contains(partialHost)) {
                allowOMSDKStart = true;
                break;
            }
        }
        return allowOMSDKStart;
    }
}
