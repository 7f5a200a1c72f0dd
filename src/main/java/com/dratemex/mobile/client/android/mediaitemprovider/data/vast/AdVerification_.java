/*
 * Gson model for one verification entry: a vendor string from the key "vendor" and a list of
 * Verification objects from the key "Verification", both printed by toString.
 */
package com.dratemex.mobile.client.android.mediaitemprovider.data.vast;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdVerification_ {

    @SerializedName("vendor")
    @Expose
    public String vendor;
    @SerializedName("Verification")
    @Expose
    public List<Verification> verification = null;

    @Override
    public String toString() {
        return "AdVerification_{" +
                "vendor='" + vendor + '\'' +
                ", verification=" + verification +
                '}';
    }
}
