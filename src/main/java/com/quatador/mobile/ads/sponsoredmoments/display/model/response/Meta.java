/*
 * Serving metadata of a response Content, with nullable Boolean flags isTrusted and exclusive, a
 * serveType string and a nested SlotData.
 */
package com.quatador.mobile.ads.sponsoredmoments.display.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Meta {

    @SerializedName("isTrusted")
    @Expose
    public Boolean isTrusted;
    @SerializedName("slotData")
    @Expose
    public SlotData slotData;
    @SerializedName("serveType")
    @Expose
    public String serveType;
    @SerializedName("exclusive")
    @Expose
    public Boolean exclusive;

}
