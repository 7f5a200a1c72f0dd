package com.quatador.mobile.ads.sponsoredmoments.display.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Settings for one demand source of a display ad request.
 */
public class DemandSourceConfig {

    @SerializedName("demandSource")
    @Expose
    public String demandSource;
    @SerializedName("enabled")
    @Expose
    public String enabled;

}
