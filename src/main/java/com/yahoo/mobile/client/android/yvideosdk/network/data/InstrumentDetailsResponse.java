/*
 * Gson-bound pair of instrumentation strings read from the algo and context keys.
 */
package com.yahoo.mobile.client.android.yvideosdk.network.data;

import com.google.gson.annotations.SerializedName;

public class InstrumentDetailsResponse {
    @SerializedName("algo")
    public String mInstrumentAlgo;
    @SerializedName("context")
    public String mInstrumentContext;
}
