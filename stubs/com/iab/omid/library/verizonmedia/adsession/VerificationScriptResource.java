// Stand-in for the Open Measurement (OMID) partner SDK build com.iab.omid.library.verizonmedia,
// which no registry serves.
// A verification script: vendor, script URL and parameters.
package com.iab.omid.library.verizonmedia.adsession;

import java.net.URL;

public final class VerificationScriptResource {
    private final String vendorKey;
    private final URL resourceUrl;
    private final String verificationParameters;

    private VerificationScriptResource(String vendorKey, URL resourceUrl, String verificationParameters) {
        this.vendorKey = vendorKey;
        this.resourceUrl = resourceUrl;
        this.verificationParameters = verificationParameters;
    }

    /**
     * Only the URL is checked here; the OMID SDK also rejects a null or empty vendor key or
     * parameters.
     */
    public static VerificationScriptResource createVerificationScriptResourceWithParameters(String vendorKey, URL resourceUrl, String verificationParameters) {
        if (resourceUrl == null) {
            throw new IllegalArgumentException("resource URL is required");
        }
        return new VerificationScriptResource(vendorKey, resourceUrl, verificationParameters);
    }

    public static VerificationScriptResource createVerificationScriptResourceWithoutParameters(URL resourceUrl) {
        return createVerificationScriptResourceWithParameters(null, resourceUrl, null);
    }

    public String getVendorKey() {
        return vendorKey;
    }

    public URL getResourceUrl() {
        return resourceUrl;
    }

    public String getVerificationParameters() {
        return verificationParameters;
    }

    @Override
    public String toString() {
        return "VerificationScriptResource{" + vendorKey + ", " + resourceUrl + "}";
    }
}
