/*
 * Slot-level delivery details nested in a response Meta. Every field is a String, including
 * expires and freqcapped, so any numeric or boolean reading is left to callers. trustedCustom maps
 * the trusted_custom key, which must stay in the annotation if the field is renamed.
 */
package com.quatador.mobile.ads.sponsoredmoments.display.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SlotData {

    @SerializedName("companion")
    @Expose
    public String companion;
    @SerializedName("delivery")
    @Expose
    public String delivery;
    @SerializedName("exclusive")
    @Expose
    public String exclusive;
    @SerializedName("pacing")
    @Expose
    public String pacing;
    @SerializedName("pvid")
    @Expose
    public String pvid;
    @SerializedName("redirect")
    @Expose
    public String redirect;
    @SerializedName("expires")
    @Expose
    public String expires;
    @SerializedName("freqcapped")
    @Expose
    public String freqcapped;
    @SerializedName("trusted_custom")
    @Expose
    public String trustedCustom;

}
