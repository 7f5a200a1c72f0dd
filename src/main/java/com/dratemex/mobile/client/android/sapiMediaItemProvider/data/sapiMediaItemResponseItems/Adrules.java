/*
 * Gson-mapped holder for one ad-rules object; adResponse stays null when absent.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data.sapiMediaItemResponseItems;

import com.google.gson.annotations.SerializedName;

public class Adrules {
    @SerializedName("adResponse")
    public String adResponse;

}
