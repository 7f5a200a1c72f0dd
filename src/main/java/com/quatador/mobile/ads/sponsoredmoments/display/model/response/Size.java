/*
 * Creative dimensions as sent by the server, with width, height and unit all kept as strings, so
 * numeric use needs parsing.
 */
package com.quatador.mobile.ads.sponsoredmoments.display.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Size {

    @SerializedName("width")
    @Expose
    public String width;
    @SerializedName("height")
    @Expose
    public String height;
    @SerializedName("unit")
    @Expose
    public String unit;

}
