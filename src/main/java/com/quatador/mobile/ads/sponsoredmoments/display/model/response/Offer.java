/*
 * Groups the response Content items of one offer under a type string.
 */
package com.quatador.mobile.ads.sponsoredmoments.display.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Offer {

    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("content")
    @Expose
    public List<Content> content = null;

}
