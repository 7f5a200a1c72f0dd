/*
 * Gson model that reads the list under the JSON key "AdVerifications" into AdVerification_
 * objects; toString prints that list as is.
 */
package com.dratemex.mobile.client.android.mediaitemprovider.data.vast;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdVerification {

    @SerializedName("AdVerifications")
    @Expose
    public List<AdVerification_> adVerifications = null;

    @Override
    public String toString() {
        return "AdVerification{" +
                "adVerifications=" + adVerifications +
                '}';
    }
}
