/*
 * Gson target for provider details, in which every field, including the secure interval, is parsed
 * as a String exactly as it appears under its JSON key.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import com.google.gson.annotations.SerializedName;

public class ProviderDetailsResponse {

    /**
     * provider_id and provider_guid are separate keys and land in separate fields.
     */
    @SerializedName("provider_id")
    public String mProviderId;
    @SerializedName("name")
    public String mName;
    @SerializedName("provider_url")
    public String mProviderUrl;
    @SerializedName("atlas_account_name")
    public String mAtlasAccountName;
    @SerializedName("provider_guid")
    public String mProviderGuid;
    @SerializedName("secure_interval")
    public String mSecureInterval;
    @SerializedName("serving_protocol")
    public String mServingProtocol;
    @SerializedName("secure_key")
    public String mSecureKey;
    @SerializedName("provider_object_ref")
    public String mProviderObjectReference;
}
