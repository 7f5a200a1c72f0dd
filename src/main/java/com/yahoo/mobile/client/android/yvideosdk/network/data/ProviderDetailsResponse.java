/*
 * Gson-bound provider metadata nested under the provider key of VideoDetailsResponse. All fields
 * are strings, and each stays null when its key is missing from the JSON.
 */
package com.yahoo.mobile.client.android.yvideosdk.network.data;

import com.google.gson.annotations.SerializedName;

public class ProviderDetailsResponse {

    @SerializedName("provider_id")
    public String mProviderId;
    @SerializedName("provider_guid")
    public String mProviderGuid;
    /**
     * VideoDetailsResponse also carries a provider_object_ref key of its own, parsed separately
     * from this one.
     */
    @SerializedName("provider_object_ref")
    public String mProviderObjectReference;
    @SerializedName("name")
    public String mName;
    @SerializedName("atlas_account_name")
    public String mAtlasAccountName;
    @SerializedName("secure_key")
    public String mSecureKey;
    @SerializedName("secure_interval")
    public String mSecureInterval;
    @SerializedName("serving_protocol")
    public String mServingProtocol;
    @SerializedName("provider_url")
    public String mProviderUrl;
}
