/*
 * Gson model of tracking identifiers for a media item. The beacons and ywa arrays map to the
 * plural-named fields beaconses and ywas.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data.sapiMediaItemResponseItems;

import com.google.gson.annotations.SerializedName;

public class Metrics {
    @SerializedName("isrc")
    public String isrc;
    @SerializedName("plidl")
    public String plidl;
    @SerializedName("comscore6")
    public String comscore6;
    @SerializedName("beacons")
    public Beacon[] beaconses;
    @SerializedName("mediametrie")
    public String mediametrie;
    @SerializedName("pspid")
    public String pspid;
    @SerializedName("comscore_cm5")
    public String comscoreCm5;
    @SerializedName("mmActivityId")
    public String mmActivityId;
    /**
     * ywas holds one Ywa for each element of the ywa JSON array, and is null when the key is
     * missing.
     */
    @SerializedName("ywa")
    public Ywa[] ywas;
}
