/*
 * Gson model holding three strings read from the JSON keys "moat", "creativeName" and
 * "campaignName"; toString wraps each value in single quotes.
 */
package com.dratemex.mobile.client.android.mediaitemprovider.data.vast;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Fw_parameters {

    @SerializedName("moat")
    @Expose
    public String moat;
    @SerializedName("creativeName")
    @Expose
    public String creativeName;
    @SerializedName("campaignName")
    @Expose
    public String campaignName;

    @Override
    public String toString() {
        // A missing key leaves its field null, which prints as 'null' inside the quotes, so absent
        // and literal "null" values look alike here.
        return "Fw_parameters{" +
                "moat='" + moat + '\'' +
                ", creativeName='" + creativeName + '\'' +
                ", campaignName='" + campaignName + '\'' +
                '}';
    }
}
