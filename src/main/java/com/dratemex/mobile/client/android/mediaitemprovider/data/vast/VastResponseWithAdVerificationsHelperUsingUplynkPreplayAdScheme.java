/*
 * Flattens the nested extension lists of one ad response into a single list of verification
 * entries. The list is built once in the constructor and then served by index: a caller reads
 * getAdVerificationsSize first and asks for indexes 0 to size minus one.
 */
package com.dratemex.mobile.client.android.mediaitemprovider.data.vast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the ad verifications of a response, in the order they appear in its extensions.
 */
public class VastResponseWithAdVerificationsHelperUsingUplynkPreplayAdScheme {

    /**
     * Filled only by the constructor, which skips null extensions, null nested lists and null
     * entries, so a null response or one without extensions gives an empty list.
     */
    private final List<AdVerification_> adVerifications = new ArrayList<>();

    public VastResponseWithAdVerificationsHelperUsingUplynkPreplayAdScheme(VastResponseWithAdVerifications response) {
        if (response == null || response.extensions == null) {
            return;
        }
        for (Extension extension : response.extensions) {
            if (extension == null || extension.adVerifications == null) {
                continue;
            }
            for (AdVerification adVerification : extension.adVerifications) {
                if (adVerification != null && adVerification.adVerifications != null) {
                    for (AdVerification_ entry : adVerification.adVerifications) {
                        if (entry != null) {
                            adVerifications.add(entry);
                        }
                    }
                }
            }
        }
    }

    public int getAdVerificationsSize() {
        return adVerifications.size();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the list. An entry whose verification
     * list is missing returns an empty list rather than null.
     */
    public List<Verification> getVerifications(int index) {
        List<Verification> verifications = adVerifications.get(index).verification;
        return verifications == null ? Collections.emptyList() : verifications;
    }

    public String getVendor(int index) {
        return adVerifications.get(index).vendor;
    }
}
