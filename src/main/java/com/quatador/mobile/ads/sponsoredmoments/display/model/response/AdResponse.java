/*
 * Root of the ad server response as parsed by Gson: a list of response Placement objects.
 */
package com.quatador.mobile.ads.sponsoredmoments.display.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdResponse {

    @SerializedName("placements")
    @Expose
    public List<Placement> placements = null;

}
