/*
 * One content item of a response Offer: an alias, an id and an integer status, plus the creative
 * in Content__1 and serving metadata in Meta.
 */
package com.quatador.mobile.ads.sponsoredmoments.display.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Content {

    @SerializedName("alias")
    @Expose
    public String alias;
    @SerializedName("content")
    @Expose
    public Content__1 content;
    @SerializedName("meta")
    @Expose
    public Meta meta;
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("status")
    @Expose
    public Integer status;

}
