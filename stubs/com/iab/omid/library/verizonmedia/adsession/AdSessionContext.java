// Stand-in for the Open Measurement (OMID) partner SDK build com.iab.omid.library.verizonmedia,
// which no registry serves.
// The context of a native ad session: partner, service script, verification scripts and the
// custom reference data. It holds no web view.
package com.iab.omid.library.verizonmedia.adsession;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public final class AdSessionContext {
    private final Partner partner;
    private final String omidJsScriptContent;
    private final List<VerificationScriptResource> verificationScriptResources;
    private final String customReferenceData;

    private AdSessionContext(Partner partner, String omidJsScriptContent, List<VerificationScriptResource> resources, String customReferenceData) {
        this.partner = partner;
        this.omidJsScriptContent = omidJsScriptContent;
        this.verificationScriptResources = new ArrayList<>(resources);
        this.customReferenceData = customReferenceData;
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScriptContent, List<VerificationScriptResource> resources, String customReferenceData) {
        if (partner == null || resources == null) {
            throw new IllegalArgumentException("partner and resources are required");
        }
        return new AdSessionContext(partner, omidJsScriptContent, resources, customReferenceData);
    }

    public Partner getPartner() {
        return partner;
    }

    public String getOmidJsScriptContent() {
        return omidJsScriptContent;
    }

    public List<VerificationScriptResource> getVerificationScriptResources() {
        return verificationScriptResources;
    }

    public String getCustomReferenceData() {
        return customReferenceData;
    }

    public WebView getWebView() {
        return null;
    }
}
