/*
 * Top-level ad request body that Gson maps to the keys in each annotation: page description
 * strings, a list of Placement entries, each with its own Config, and a SiteAttributes object.
 * Under Gson's default settings, null fields are left out of the JSON.
 */
package com.quatador.mobile.ads.sponsoredmoments.display.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Request {

    @SerializedName("pageDesign")
    @Expose
    public String pageDesign;
    @SerializedName("productVersion")
    @Expose
    public String productVersion;
    @SerializedName("pageContentType")
    @Expose
    public String pageContentType;
    @SerializedName("pageType")
    @Expose
    public String pageType;
    @SerializedName("pageUrl")
    @Expose
    public String pageUrl;
    @SerializedName("placements")
    @Expose
    public List<Placement> placements = null;
    @SerializedName("siteAttributes")
    @Expose
    public SiteAttributes siteAttributes;

}
