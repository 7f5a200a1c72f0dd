/*
 * Gson-mapped config of a request placement, holding a demandFederationEnabled string flag, a list
 * of demand source name strings and a list of DemandSourceConfig entries.
 */
package com.quatador.mobile.ads.sponsoredmoments.display.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Config {

    @SerializedName("demandFederationEnabled")
    @Expose
    public String demandFederationEnabled;
    @SerializedName("demandSources")
    @Expose
    public List<String> demandSources = null;
    @SerializedName("demandSourceConfigs")
    @Expose
    public List<DemandSourceConfig> demandSourceConfigs = null;

}
