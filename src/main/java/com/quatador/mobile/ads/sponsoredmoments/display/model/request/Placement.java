/*
 * Gson-mapped request entry pairing a placement name with its Config; Request holds a list of
 * these.
 */
package com.quatador.mobile.ads.sponsoredmoments.display.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Placement {

    @SerializedName("config")
    @Expose
    public Config config;
    @SerializedName("name")
    @Expose
    public String name;

}
