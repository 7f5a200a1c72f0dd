package com.dratemex.mobile.client.android.om;

import android.util.Log;

import com.dratemex.mobile.client.android.sapiMediaItemProvider.config.SapiMediaItemProviderConfig;

import com.dratemex.mobile.client.android.mediaitemprovider.data.LiveInStreamBreakItem;
import com.iab.omid.library.verizonmedia.adsession.VerificationScriptResource;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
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
     * With enforcement off, every URL passes. Otherwise the host must be some list entry or a
     * subdomain of one. An empty list rejects every URL.
     */
    public boolean isInWhiteList(URL url) {
        if(!SapiMediaItemProviderConfig.getInstance().getFeatureManager().enforceOmSdkWhitelist()) {
            return true;
        }
        List<String> whiteList = SapiMediaItemProviderConfig.getInstance().getFeatureManager().getParsedWhitelist();

        boolean allowOMSDKStart = false;

        Log.d("com.dratemex.mobile.client.android.om.WhiteListChecker", "WhiteList: " + whiteList);

        for ( String partialHost : whiteList) {
            // Entries are matched as the whole host or as its domain suffix.
            if (url.getHost().equals(partialHost) || url.getHost().endsWith("." + partialHost)) {
                allowOMSDKStart = true;
                break;
            }
        }
        return allowOMSDKStart;
    }

    /**
     * The verification script of the ad verification when its host is allowed; empty otherwise.
     */
    public List<VerificationScriptResource> getVerificationScriptResources(LiveInStreamBreakItem.VastInfo vastInfo) {
        List<VerificationScriptResource> resources = new ArrayList<>();
        if (vastInfo == null || vastInfo.getJsResource() == null || vastInfo.getJsResource().isEmpty()) {
            return resources;
        }
        try {
            URL url = new URL(vastInfo.getJsResource());
            if (isInWhiteList(url)) {
                resources.add(VerificationScriptResource.createVerificationScriptResourceWithParameters(
                        vastInfo.getVendor(), url, vastInfo.getParameters()));
            }
        } catch (MalformedURLException e) {
            Log.w("WhiteListChecker", "bad verification script URL " + vastInfo.getJsResource());
        }
        return resources;
    }
}
