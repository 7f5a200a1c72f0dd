/*
 * Creative part of a response Content: creative and ad ids, a Size, a type string and the markup
 * string, each mapped by Gson from its annotated key.
 */
package com.quatador.mobile.ads.sponsoredmoments.display.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Content__1 {

    @SerializedName("crId")
    @Expose
    public String crId;
    @SerializedName("adId")
    @Expose
    public String adId;
    @SerializedName("size")
    @Expose
    public Size size;
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("markup")
    @Expose
    public String markup;

}
