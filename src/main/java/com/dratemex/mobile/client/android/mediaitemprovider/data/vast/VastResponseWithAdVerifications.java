package com.dratemex.mobile.client.android.mediaitemprovider.data.vast;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The ad of a live stream's ad event message: its creative and the ad verifications in its
 * extensions.
 */
public class VastResponseWithAdVerifications {

    @SerializedName("creativeId")
    @Expose
    public String creativeId;

    @SerializedName("Extensions")
    @Expose
    public List<Extension> extensions = null;

    @Override
    public String toString() {
        return "VastResponseWithAdVerifications{creativeId='" + creativeId + "', extensions=" + extensions + "}";
    }
}
