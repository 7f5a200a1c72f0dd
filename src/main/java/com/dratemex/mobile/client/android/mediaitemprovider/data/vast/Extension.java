/*
 * Gson model whose "AdVerifications" key holds AdVerification objects, each of which holds its own
 * "AdVerifications" list of AdVerification_, so that key nests twice in the JSON.
 */
package com.dratemex.mobile.client.android.mediaitemprovider.data.vast;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Extension {

    @SerializedName("AdVerifications")
    @Expose
    public List<AdVerification> adVerifications = null;

    @Override
    public String toString() {
        return "Extension{" +
                "adVerifications=" + adVerifications +
                '}';
    }
}
