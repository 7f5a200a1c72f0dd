/*
 * Gson model of a media item's license block; missing boolean keys read as false and missing
 * strings as null.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data.sapiMediaItemResponseItems;

import com.google.gson.annotations.SerializedName;

public class License {
    @SerializedName("is_drm")
    public boolean isDrm;
    /**
     * Filled from the allow_liveseek key even though the field name differs.
     */
    @SerializedName("allow_liveseek")
    public boolean liveScrubbingAllowed;
    @SerializedName("originating_property")
    public String originatingProperty;
    @SerializedName("account_name")
    public String accountName;
    @SerializedName("salesforce_id")
    public String salesforceId;
    @SerializedName("title")
    public String title;
    @SerializedName("account_id")
    public String accountId;

}
