/*
 * Response counterpart of a request placement: its name, a winnerType string and the list of Offer
 * objects served for it.
 */
package com.quatador.mobile.ads.sponsoredmoments.display.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Placement {

    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("winnerType")
    @Expose
    public String winnerType;
    @SerializedName("offers")
    @Expose
    public List<Offer> offers = null;

}
